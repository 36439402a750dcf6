package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 44 of the filter list,
 * with a placeholder LUT image.
 */
public class FortyFourthLutFilter extends ColorLut {

    public FortyFourthLutFilter() {
        super("imgly_lut_44", ImageSource.create(ImageAssets.imgly_lut_44), 5, 5, 128);
    }
}
