package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 10 of the filter list,
 * with a placeholder LUT image.
 */
public class TenthLutFilter extends ColorLut {

    public TenthLutFilter() {
        super("imgly_lut_10", ImageSource.create(ImageAssets.imgly_lut_10), 5, 5, 128);
    }
}
