package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class LomoLut100Filter extends ColorLut {
    public LomoLut100Filter() {
        // The numeric arguments go to ColorLut unchanged, along with the LUT id and image.
        super("imgly_lut_lomo100", ImageSource.create(ImageAssets.LUT_LOMO_100), 5, 5, 128);
    }
}
