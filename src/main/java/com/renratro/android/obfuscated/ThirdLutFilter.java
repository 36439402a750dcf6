package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 3 of the filter list,
 * with a placeholder LUT image.
 */
public class ThirdLutFilter extends ColorLut {

    public ThirdLutFilter() {
        super("imgly_lut_3", ImageSource.create(ImageAssets.imgly_lut_3), 5, 5, 128);
    }
}
