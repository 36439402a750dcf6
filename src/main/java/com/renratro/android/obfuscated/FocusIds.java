package com.renratro.android.obfuscated;

/**
 * Title of the focus tool in the main menu.
 */
public final class FocusIds {
    public static final int titleId = R.string.editor_tool_focus;

    private FocusIds() {
    }
}
