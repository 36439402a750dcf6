package com.renratro.android.obfuscated;

/**
 * Title of the filter tool in the main menu.
 */
public final class FilterIds {
    public static final int titleId = R.string.editor_tool_filter;

    private FilterIds() {
    }
}
