package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 28 of the filter list,
 * with a placeholder LUT image.
 */
public class TwentyEighthLutFilter extends ColorLut {

    public TwentyEighthLutFilter() {
        super("imgly_lut_28", ImageSource.create(ImageAssets.imgly_lut_28), 5, 5, 128);
    }
}
