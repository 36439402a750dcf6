/*
 * Builds a color lookup filter with id imgly_lut_lucid from an image asset, passing fixed numbers
 * to its parent.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class LucidLutFilter extends ColorLut {
    public LucidLutFilter() {
        super("imgly_lut_lucid", ImageSource.create(ImageAssets.lutLucid), 5, 5, 128);
    }
}
