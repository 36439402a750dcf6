/*
 * Configures the parent LUT filter with a fixed identifier, a drawable image source and three
 * constant values.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A neat LUT filter.
 */
public class NeatLutFilter extends ColorLut {

    public NeatLutFilter() {
        super("imgly_lut_neat", ImageSource.create(LutDrawables.NEAT), 5, 5, 128);
    }
}
