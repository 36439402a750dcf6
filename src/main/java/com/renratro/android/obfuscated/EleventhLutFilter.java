package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 11 of the filter list,
 * with a placeholder LUT image.
 */
public class EleventhLutFilter extends ColorLut {

    public EleventhLutFilter() {
        super("imgly_lut_11", ImageSource.create(ImageAssets.imgly_lut_11), 5, 5, 128);
    }
}
