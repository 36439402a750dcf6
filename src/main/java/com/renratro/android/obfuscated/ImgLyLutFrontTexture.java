/*
 * Supplies the bundled lutFront image to ColorLut under the fixed name imgly_lut_front.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class ImgLyLutFrontTexture extends ColorLut {
    private static final String FILE_NAME = "imgly_lut_front";

    public ImgLyLutFrontTexture() {
        super(FILE_NAME, ImageSource.create(ImageAssets.lutFront), 8, 8, 512);
    }
}
