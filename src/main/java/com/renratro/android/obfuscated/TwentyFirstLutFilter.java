package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 21 of the filter list,
 * with a placeholder LUT image.
 */
public class TwentyFirstLutFilter extends ColorLut {

    public TwentyFirstLutFilter() {
        super("imgly_lut_21", ImageSource.create(ImageAssets.imgly_lut_21), 5, 5, 128);
    }
}
