/*
 * Color lookup filter that passes a fixed id, a LUT image source and three fixed numbers to
 * ColorLut.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class Pro400LutFilter extends ColorLut {

  public Pro400LutFilter() {
    super("imgly_lut_pro400",
        ImageSource.create(ImageAssets.LUT_PRO400),
        5,
        5,
        128);
  }

}
