package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 22 of the filter list,
 * with a placeholder LUT image.
 */
public class TwentySecondLutFilter extends ColorLut {

    public TwentySecondLutFilter() {
        super("imgly_lut_22", ImageSource.create(ImageAssets.imgly_lut_22), 5, 5, 128);
    }
}
