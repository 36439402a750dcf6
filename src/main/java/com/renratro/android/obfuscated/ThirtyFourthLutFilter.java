package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 34 of the filter list,
 * with a placeholder LUT image.
 */
public class ThirtyFourthLutFilter extends ColorLut {

    public ThirtyFourthLutFilter() {
        super("imgly_lut_34", ImageSource.create(ImageAssets.imgly_lut_34), 5, 5, 128);
    }
}
