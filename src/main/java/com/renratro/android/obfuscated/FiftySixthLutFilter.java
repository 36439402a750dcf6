package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 56 of the filter list,
 * with a placeholder LUT image.
 */
public class FiftySixthLutFilter extends ColorLut {

    public FiftySixthLutFilter() {
        super("imgly_lut_56", ImageSource.create(ImageAssets.imgly_lut_56), 5, 5, 128);
    }
}
