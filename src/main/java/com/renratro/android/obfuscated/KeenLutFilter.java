/*
 * Configures a ColorLut with a fixed identifier, the LUT_KEEN image asset and three fixed numbers.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class KeenLutFilter extends ColorLut {
    public KeenLutFilter() {
        super("imgly_lut_keen", ImageSource.create(ImageAssets.LUT_KEEN), 5, 5, 128);
    }
}
