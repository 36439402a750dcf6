package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 8 of the filter list,
 * with a placeholder LUT image.
 */
public class EighthLutFilter extends ColorLut {

    public EighthLutFilter() {
        super("imgly_lut_8", ImageSource.create(ImageAssets.imgly_lut_8), 5, 5, 128);
    }
}
