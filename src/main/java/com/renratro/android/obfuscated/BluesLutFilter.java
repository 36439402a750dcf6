package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class BluesLutFilter  extends ColorLut {
    /**
     * Create a new instance of the {@link BluesLutFilter} class.
     */
    public BluesLutFilter() {
        // The id string and the three numeric arguments go unchanged to ColorLut.
        super(
                "imgly_lut_blues",
                ImageSource.create(
                        ImageAssets.BLUES
                ),
                5, 5, 128
        );
    }
}
