/*
 * Preset color-lookup effect that passes a fixed id, an image asset and three grid numbers to
 * ColorLut.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class QuoziLutEffect extends ColorLut {

    public QuoziLutEffect() {
        super("imgly_lut_quozi", ImageSource.create(ImageAssets.imgly_lut_quozi), 5, 5, 128);
    }
}
