package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 58 of the filter list,
 * with a placeholder LUT image.
 */
public class FiftyEighthLutFilter extends ColorLut {

    public FiftyEighthLutFilter() {
        super("imgly_lut_58", ImageSource.create(ImageAssets.imgly_lut_58), 5, 5, 128);
    }
}
