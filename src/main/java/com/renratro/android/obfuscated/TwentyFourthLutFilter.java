package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 24 of the filter list,
 * with a placeholder LUT image.
 */
public class TwentyFourthLutFilter extends ColorLut {

    public TwentyFourthLutFilter() {
        super("imgly_lut_24", ImageSource.create(ImageAssets.imgly_lut_24), 5, 5, 128);
    }
}
