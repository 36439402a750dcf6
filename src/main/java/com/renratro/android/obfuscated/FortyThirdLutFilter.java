package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the LUT filter at place 43 of the filter list,
 * with a placeholder LUT image.
 */
public class FortyThirdLutFilter extends ColorLut {

    public FortyThirdLutFilter() {
        super("imgly_lut_43", ImageSource.create(ImageAssets.imgly_lut_43), 5, 5, 128);
    }
}
