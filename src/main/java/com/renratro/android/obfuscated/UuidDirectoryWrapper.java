/*
 * Passes a UuidDirectory straight to the AbstractKeyframeAnimation constructor, adding nothing.
 */
package com.renratro.android.obfuscated;

public class UuidDirectoryWrapper extends AbstractKeyframeAnimation<UuidDirectory>
{
	public UuidDirectoryWrapper(final UuidDirectory value) {
		super(value);
	}
}
