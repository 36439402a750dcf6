package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 55 of the filter list,
 * with a placeholder LUT image.
 */
public class FiftyFifthLutFilter extends ColorLut {

    public FiftyFifthLutFilter() {
        super("imgly_lut_55", ImageSource.create(ImageAssets.imgly_lut_55), 5, 5, 128);
    }
}
