package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 2 of the filter list,
 * with a placeholder LUT image.
 */
public class SecondLutFilter extends ColorLut {

    public SecondLutFilter() {
        super("imgly_lut_2", ImageSource.create(ImageAssets.imgly_lut_2), 5, 5, 128);
    }
}
