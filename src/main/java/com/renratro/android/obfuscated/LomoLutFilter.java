/*
 * Presets ColorLut with a fixed identifier, an image source from ImageAssets and three fixed
 * integers.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class LomoLutFilter extends ColorLut {
  public LomoLutFilter() {
    super("imgly_lut_lomo", ImageSource.create(ImageAssets.imgly_lut_lomo), 8, 8, 512);
  }
}
