/*
 * Reads nine integer coefficients and two further values from a box after the FullBox header, and
 * can then write a rotation angle into a Codec. The constructor must finish before applyTo is
 * called, because applyTo uses the fields the constructor fills.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class SonyMakernoteDirectory extends FullBox
{
	public int[]	coefficients	= new int[9];
	public long		tagA;
	public long		tagB;

	public SonyMakernoteDirectory(EndianAwareReader byter, BoxHeader2 box) throws IOException
	{
		super(byter, box);
		// The seek position depends on the version read by FullBox: 48 for version 1, otherwise
		// 36.
		if (version == 1)
		{
			byter.seek(48L);
		}
		else
		{
			byter.seek(36L);
		}
		for (int i = 0; i < coefficients.length; i++)
		{
			coefficients[i] = byter.readInt();
		}
		tagA = byter.readInt();
		tagB = byter.readInt();
	}

	public void applyTo(Codec tags)
	{
		// Skipped when either value is zero or key 512 already holds an object, so an existing
		// entry is not overwritten.
		if (tagA != 0 && tagB != 0 && tags.getObject(512) == null)
		{
			// Compute an angle so we can tell if the image is properly rotated for us 
			double rotation = Math.atan2(coefficients[1] + coefficients[4], coefficients[0] + coefficients[3]);
			// For coefficients [0]=1, [1]=0, [3]=0 and [4]=1, atan2(1, 1) gives 45 degrees, which
			// is stored as 0.
			tags.setDouble(270, Math.toDegrees(rotation) - 45);
		}
	}
}
