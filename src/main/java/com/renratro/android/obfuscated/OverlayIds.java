package com.renratro.android.obfuscated;

/**
 * Title of the overlay tool in the main menu.
 */
public final class OverlayIds {
    public static final int titleId = R.string.editor_tool_overlay;

    private OverlayIds() {
    }
}
