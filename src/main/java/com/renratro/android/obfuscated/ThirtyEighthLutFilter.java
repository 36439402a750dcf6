package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 38 of the filter list,
 * with a placeholder LUT image.
 */
public class ThirtyEighthLutFilter extends ColorLut {

    public ThirtyEighthLutFilter() {
        super("imgly_lut_38", ImageSource.create(ImageAssets.imgly_lut_38), 5, 5, 128);
    }
}
