/*
 * Defines a ColorLut whose identifier and image source come from one fixed drawable resource.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class DynamicLutAsset extends ColorLut {
    public DynamicLutAsset() {
        super("imgly_lut_kdynamic", ImageSource.create(DrawableResources.imgly_lut_kdynamic), 5, 5, 128);
    }
}
