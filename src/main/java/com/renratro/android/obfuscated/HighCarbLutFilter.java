package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * ColorLut named imgly_lut_highcarb, built from that image asset with arguments 5, 5, 128.
 */
public class HighCarbLutFilter extends ColorLut {
    public HighCarbLutFilter() {
        super("imgly_lut_highcarb", ImageSource.create(ImageAssets.imgly_lut_highcarb), 5, 5, 128);
    }
}
