package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 7 of the filter list,
 * with a placeholder LUT image.
 */
public class SeventhLutFilter extends ColorLut {

    public SeventhLutFilter() {
        super("imgly_lut_7", ImageSource.create(ImageAssets.imgly_lut_7), 5, 5, 128);
    }
}
