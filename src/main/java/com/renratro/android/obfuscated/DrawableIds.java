/*
 * Three fixed integer identifiers, exposed as compile-time constants.
 */
package com.renratro.android.obfuscated;

public final class DrawableIds {

	public static final int drawableId1 = 2131231302;
	public static final int drawableId2 = 2131231307;
	public static final int drawableId3 = 2131231310;
}
