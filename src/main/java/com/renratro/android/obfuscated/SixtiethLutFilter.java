package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 60 of the filter list,
 * with a placeholder LUT image.
 */
public class SixtiethLutFilter extends ColorLut {

    public SixtiethLutFilter() {
        super("imgly_lut_60", ImageSource.create(ImageAssets.imgly_lut_60), 5, 5, 128);
    }
}
