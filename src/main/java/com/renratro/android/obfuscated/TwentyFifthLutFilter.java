package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 25 of the filter list,
 * with a placeholder LUT image.
 */
public class TwentyFifthLutFilter extends ColorLut {

    public TwentyFifthLutFilter() {
        super("imgly_lut_25", ImageSource.create(ImageAssets.imgly_lut_25), 5, 5, 128);
    }
}
