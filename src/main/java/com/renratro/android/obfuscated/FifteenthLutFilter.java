package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 15 of the filter list,
 * with a placeholder LUT image.
 */
public class FifteenthLutFilter extends ColorLut {

    public FifteenthLutFilter() {
        super("imgly_lut_15", ImageSource.create(ImageAssets.imgly_lut_15), 5, 5, 128);
    }
}
