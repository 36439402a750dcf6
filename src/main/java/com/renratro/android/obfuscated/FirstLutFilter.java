package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 1 of the filter list,
 * with a placeholder LUT image.
 */
public class FirstLutFilter extends ColorLut {

    public FirstLutFilter() {
        super("imgly_lut_1", ImageSource.create(ImageAssets.imgly_lut_1), 5, 5, 128);
    }
}
