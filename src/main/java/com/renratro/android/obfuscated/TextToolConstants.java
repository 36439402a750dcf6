/*
 * Holds six string resource ids as static constants for the text tool's titles and labels; the
 * private constructor means the class cannot be instantiated from outside.
 */
package com.renratro.android.obfuscated;

/**
 * Title of the text tool in the main menu.
 */
public final class TextToolConstants {
    public static final int textTitleId = R.string.editor_tool_text;
    public static final int colorTitle = R.string.imgly_texttool_color_title;
    public static final int fontTitle = R.string.imgly_texttool_font_title;
    public static final int optionsTitle = R.string.imgly_texttool_options_title;
    public static final int textTitle = R.string.imgly_texttool_text_title;
    public static final int toggleLabel = R.string.imgly_texttool_toggle_label;

    private TextToolConstants() {
    }
}
