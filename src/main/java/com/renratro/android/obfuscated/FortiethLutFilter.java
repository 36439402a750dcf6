package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 40 of the filter list,
 * with a placeholder LUT image.
 */
public class FortiethLutFilter extends ColorLut {

    public FortiethLutFilter() {
        super("imgly_lut_40", ImageSource.create(ImageAssets.imgly_lut_40), 5, 5, 128);
    }
}
