package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 12 of the filter list,
 * with a placeholder LUT image.
 */
public class TwelfthLutFilter extends ColorLut {

    public TwelfthLutFilter() {
        super("imgly_lut_12", ImageSource.create(ImageAssets.imgly_lut_12), 5, 5, 128);
    }
}
