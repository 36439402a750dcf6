package com.renratro.android.obfuscated;

/**
 * Title of the adjustment tool in the main menu.
 */
public final class AdjustmentIds {
    public static final int titleId = R.string.editor_tool_adjust;

    private AdjustmentIds() {
    }
}
