package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 13 of the filter list,
 * with a placeholder LUT image.
 */
public class ThirteenthLutFilter extends ColorLut {

    public ThirteenthLutFilter() {
        super("imgly_lut_13", ImageSource.create(ImageAssets.imgly_lut_13), 5, 5, 128);
    }
}
