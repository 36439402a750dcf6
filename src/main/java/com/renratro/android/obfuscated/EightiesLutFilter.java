/*
 * Defines a ColorLut with a fixed id, the lutEighties image, and arguments 5, 5, 128.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class EightiesLutFilter extends ColorLut {

    public EightiesLutFilter() {
        super(
            "imgly_lut_eighties",
            ImageSource.create(ImageAssets.lutEighties),
            5,
            5,
            128);
    }

}
