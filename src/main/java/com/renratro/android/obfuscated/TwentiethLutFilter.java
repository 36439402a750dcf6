package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 20 of the filter list,
 * with a placeholder LUT image.
 */
public class TwentiethLutFilter extends ColorLut {

    public TwentiethLutFilter() {
        super("imgly_lut_20", ImageSource.create(ImageAssets.imgly_lut_20), 5, 5, 128);
    }
}
