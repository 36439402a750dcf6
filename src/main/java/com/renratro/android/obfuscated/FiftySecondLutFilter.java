package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 52 of the filter list,
 * with a placeholder LUT image.
 */
public class FiftySecondLutFilter extends ColorLut {

    public FiftySecondLutFilter() {
        super("imgly_lut_52", ImageSource.create(ImageAssets.imgly_lut_52), 5, 5, 128);
    }
}
