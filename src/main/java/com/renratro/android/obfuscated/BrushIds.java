package com.renratro.android.obfuscated;

/**
 * Title of the brush tool in the main menu.
 */
public final class BrushIds {
    public static final int titleId = R.string.editor_tool_brush;

    private BrushIds() {
    }
}
