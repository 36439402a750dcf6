package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 53 of the filter list,
 * with a placeholder LUT image.
 */
public class FiftyThirdLutFilter extends ColorLut {

    public FiftyThirdLutFilter() {
        super("imgly_lut_53", ImageSource.create(ImageAssets.imgly_lut_53), 5, 5, 128);
    }
}
