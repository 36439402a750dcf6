package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 29 of the filter list,
 * with a placeholder LUT image.
 */
public class TwentyNinthLutFilter extends ColorLut {

    public TwentyNinthLutFilter() {
        super("imgly_lut_29", ImageSource.create(ImageAssets.imgly_lut_29), 5, 5, 128);
    }
}
