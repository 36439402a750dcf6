package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * Placeholder colour lookup filter: the evening LUT filter (place 18 of the filter list),
 * with a placeholder LUT image.
 */
public class EveningLutFilter extends ColorLut {

    public EveningLutFilter() {
        super("imgly_lut_evening", ImageSource.create(ImageAssets.imgly_lut_evening), 5, 5, 128);
    }
}
