package com.renratro.android.obfuscated;

/**
 * Layout of the focus tool's panel.
 */
public final class FocusLayoutIds {
    public static final int toolPanel = R.layout.imgly_panel_tool_focus;

    private FocusLayoutIds() {
    }
}
