/*
 * Holds the string resource ids that name each choice in the text and text background colour
 * lists, so the lists can label their entries by name. The class only holds constants.
 */
package com.renratro.android.obfuscated;

/**
 * Names of the colours in the text and text background colour lists of UiConfigText.
 */
public final class TextColorIds {
    public static final int colorOption = R.string.imgly_textcolor_color_option;
    public static final int white = R.string.imgly_textcolor_white;
    public static final int gray = R.string.imgly_textcolor_gray;
    public static final int black = R.string.imgly_textcolor_black;
    public static final int lightBlue = R.string.imgly_textcolor_light_blue;
    public static final int blue = R.string.imgly_textcolor_blue;
    public static final int purple = R.string.imgly_textcolor_purple;
    public static final int violet = R.string.imgly_textcolor_violet;
    public static final int pink = R.string.imgly_textcolor_pink;
    public static final int red = R.string.imgly_textcolor_red;
    public static final int orange = R.string.imgly_textcolor_orange;
    public static final int gold = R.string.imgly_textcolor_gold;
    public static final int yellow = R.string.imgly_textcolor_yellow;
    public static final int lime = R.string.imgly_textcolor_lime;
    public static final int green = R.string.imgly_textcolor_green;
    public static final int turquoise = R.string.imgly_textcolor_turquoise;
    /**
     * The name of the transparent entry, whose colour has no opacity and so shows what lies behind
     * it.
     */
    public static final int transparent = R.string.imgly_textcolor_transparent;

    /**
     * Private, so the class is never instantiated and serves only as a holder of constants.
     */
    private TextColorIds() {
    }
}
