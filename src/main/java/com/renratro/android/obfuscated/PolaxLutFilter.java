/*
 * Configures a ColorLut with a fixed identifier, image asset and numeric grid parameters.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class PolaxLutFilter extends ColorLut {

    public PolaxLutFilter() {
        super("imgly_lut_polasx", ImageSource.create(ImageAssets.LUT_POLASX), 5, 5, 128);
    }
}
