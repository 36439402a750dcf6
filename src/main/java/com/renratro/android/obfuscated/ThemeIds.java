/*
 * Holds four int constants named as theme identifiers, with adjacent values.
 */
package com.renratro.android.obfuscated;

public final class ThemeIds
{
	public static final int firstThemeId = 2131952702;
	public static final int secondThemeId = 2131952703;
	public static final int thirdThemeId = 2131952704;
	public static final int fourthThemeId = 2131952705;
}
