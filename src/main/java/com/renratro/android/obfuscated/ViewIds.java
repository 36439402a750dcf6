package com.renratro.android.obfuscated;

public final class ViewIds
{
	/**
	 * This compile-time constant is inlined into callers, so changing it needs them recompiled.
	 */
	public static final int buttonId = 2131363186;
	/**
	 * Id of the editor's preview (GlGround).
	 */
	public static final int groundId = R.id.imgly_gl_ground;
}
