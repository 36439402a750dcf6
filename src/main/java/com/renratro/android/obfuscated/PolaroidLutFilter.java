/*
 * Color LUT filter imgly_lut_pola669, built from the matching ImageAssets image with the arguments
 * 5, 5 and 128.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class PolaroidLutFilter extends ColorLut {

	public PolaroidLutFilter() {
		super(
				"imgly_lut_pola669",
				ImageSource
						.create(ImageAssets.imgly_lut_pola669),
				5, 5, 128);
	}
}
