package com.renratro.android.obfuscated;

/**
 * Four consecutive integer identifiers, inlined as compile-time constants wherever used.
 */
public final class ThemeIds
{
	public static final int firstThemeId = ((int) 2131952702);
	public static final int secondThemeId = ((int) 2131952703);
	public static final int thirdThemeId = ((int) 2131952704);
	public static final int fourthThemeId = ((int) 2131952705);
}
