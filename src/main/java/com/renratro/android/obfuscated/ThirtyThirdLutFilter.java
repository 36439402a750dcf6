package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 33 of the filter list,
 * with a placeholder LUT image.
 */
public class ThirtyThirdLutFilter extends ColorLut {

    public ThirtyThirdLutFilter() {
        super("imgly_lut_33", ImageSource.create(ImageAssets.imgly_lut_33), 5, 5, 128);
    }
}
