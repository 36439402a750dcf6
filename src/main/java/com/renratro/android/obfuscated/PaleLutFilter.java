/*
 * Defines a color lookup-table filter by passing the "imgly_lut_pale" identifier and its bundled
 * image source to ColorLut.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class PaleLutFilter extends ColorLut {

    public PaleLutFilter() {
        super("imgly_lut_pale", ImageSource.create(ImageAssets.imgly_lut_pale), 5, 5, 128);
    }

}
