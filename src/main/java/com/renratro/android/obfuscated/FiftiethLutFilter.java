package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 50 of the filter list,
 * with a placeholder LUT image.
 */
public class FiftiethLutFilter extends ColorLut {

    public FiftiethLutFilter() {
        super("imgly_lut_50", ImageSource.create(ImageAssets.imgly_lut_50), 5, 5, 128);
    }
}
