package com.renratro.android.obfuscated;

public final class ViewIds
{
	/**
	 * This compile-time constant is inlined into callers, so changing it needs them recompiled.
	 */
	public static final int buttonId = 2131363186;
}
