package com.renratro.android.obfuscated;

/**
 * Title of the video trim tool in the main menu.
 */
public final class TrimIds {
    public static final int titleId = R.string.editor_tool_trim;

    private TrimIds() {
    }
}
