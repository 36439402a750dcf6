package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 27 of the filter list,
 * with a placeholder LUT image.
 */
public class TwentySeventhLutFilter extends ColorLut {

    public TwentySeventhLutFilter() {
        super("imgly_lut_27", ImageSource.create(ImageAssets.imgly_lut_27), 5, 5, 128);
    }
}
