package com.renratro.android.obfuscated;

/**
 * Title of the text tool in the main menu.
 */
public final class TextToolConstants {
    public static final int textTitleId = R.string.editor_tool_text;

    private TextToolConstants() {
    }
}
