package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 54 of the filter list,
 * with a placeholder LUT image.
 */
public class FiftyFourthLutFilter extends ColorLut {

    public FiftyFourthLutFilter() {
        super("imgly_lut_54", ImageSource.create(ImageAssets.imgly_lut_54), 5, 5, 128);
    }
}
