/*
 * Defines a color lookup filter backed by a bundled LUT image, passing its identifier, image
 * source and the fixed values 5, 5 and 128 to ColorLut.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class CottonCandyLutFilter extends ColorLut
{
	public CottonCandyLutFilter()
	{
		super("imgly_lut_cottoncandy", ImageSource.create(ImageAssets.lutCottonCandy), 5, 5, 128);
	}
}
