package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 30 of the filter list,
 * with a placeholder LUT image.
 */
public class ThirtiethLutFilter extends ColorLut {

    public ThirtiethLutFilter() {
        super("imgly_lut_30", ImageSource.create(ImageAssets.imgly_lut_30), 5, 5, 128);
    }
}
