package com.renratro.android.obfuscated;

/**
 * Layout of the filter tool panel.
 */
public final class FilterLayoutIds {
    public static final int toolPanel = R.layout.imgly_panel_tool_filter;

    private FilterLayoutIds() {
    }
}
