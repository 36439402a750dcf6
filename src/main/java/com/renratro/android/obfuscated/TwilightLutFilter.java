package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class TwilightLutFilter extends ColorLut {
    /**
     * Create a new instance of the {@link TwilightLutFilter} class.
     */
    public TwilightLutFilter() {
        // The id string and the three numeric arguments pass unchanged to ColorLut.
        super(
                "imgly_lut_twilight",
                ImageSource.create(
                        ImageAssets.TWILIGHT
                ),
                5, 5, 128
        );
    }
}
