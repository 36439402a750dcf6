/*
 * Creates a ColorLut from the imgly_lut_bleachedblue drawable, passing its identifier and the
 * values 5, 5 and 128.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class BleachedBlueLutFilter extends ColorLut {
    public BleachedBlueLutFilter() {
        super("imgly_lut_bleachedblue", ImageSource.create(R.drawable.imgly_lut_bleachedblue), 5, 5, 128);
    }
}
