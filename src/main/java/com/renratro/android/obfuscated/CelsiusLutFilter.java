/*
 * Colour lookup filter built from the imgly_lut_celsius image asset with parameters 8, 8, 512.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class CelsiusLutFilter extends ColorLut {

    public CelsiusLutFilter() {
        super("imgly_lut_celsius", ImageSource.create(ImageAssets.imgly_lut_celsius), 8, 8, 512);
    }
}
