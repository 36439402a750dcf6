/*
 * Colour lookup filter built from the imgly_lut_x400 image asset with parameters 5, 5, 128.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class X400LutFilter extends ColorLut{

    public X400LutFilter() {
        super("imgly_lut_x400", ImageSource.create(ImageAssets.imgly_lut_x400), 5, 5, 128);
    }
}
