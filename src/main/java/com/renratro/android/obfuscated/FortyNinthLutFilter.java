package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 49 of the filter list,
 * with a placeholder LUT image.
 */
public class FortyNinthLutFilter extends ColorLut {

    public FortyNinthLutFilter() {
        super("imgly_lut_49", ImageSource.create(ImageAssets.imgly_lut_49), 5, 5, 128);
    }
}
