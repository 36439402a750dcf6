package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 6 of the filter list,
 * with a placeholder LUT image.
 */
public class SixthLutFilter extends ColorLut {

    public SixthLutFilter() {
        super("imgly_lut_6", ImageSource.create(ImageAssets.imgly_lut_6), 5, 5, 128);
    }
}
