package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 19 of the filter list,
 * with a placeholder LUT image.
 */
public class NineteenthLutFilter extends ColorLut {

    public NineteenthLutFilter() {
        super("imgly_lut_19", ImageSource.create(ImageAssets.imgly_lut_19), 5, 5, 128);
    }
}
