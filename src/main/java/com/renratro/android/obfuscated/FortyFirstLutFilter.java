package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 41 of the filter list,
 * with a placeholder LUT image.
 */
public class FortyFirstLutFilter extends ColorLut {

    public FortyFirstLutFilter() {
        super("imgly_lut_41", ImageSource.create(ImageAssets.imgly_lut_41), 5, 5, 128);
    }
}
