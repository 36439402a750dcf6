package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 17 of the filter list,
 * with a placeholder LUT image.
 */
public class SeventeenthLutFilter extends ColorLut {

    public SeventeenthLutFilter() {
        super("imgly_lut_17", ImageSource.create(ImageAssets.imgly_lut_17), 5, 5, 128);
    }
}
