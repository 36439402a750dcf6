/*
 * Defines a ColorLut filter with a fixed id, loading its image from a bundled drawable resource.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class TenderLutFilter extends ColorLut {
    public TenderLutFilter() {
        super("imgly_lut_tender", ImageSource.create(R.drawable.imgly_lut_tender), 5, 5, 128);
    }
}
