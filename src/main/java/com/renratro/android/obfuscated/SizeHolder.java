/*
 * A mutable Sized2 that stores width and height as plain ints. Both are zero until set, and no
 * range is checked.
 */
package com.renratro.android.obfuscated;

public class SizeHolder implements Sized2
{
	public int width, height;

	@Override
	public int getHeight()
	{
		return height;
	}

	@Override
	public int getWidth()
	{
		return width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}
}
