package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 51 of the filter list,
 * with a placeholder LUT image.
 */
public class FiftyFirstLutFilter extends ColorLut {

    public FiftyFirstLutFilter() {
        super("imgly_lut_51", ImageSource.create(ImageAssets.imgly_lut_51), 5, 5, 128);
    }
}
