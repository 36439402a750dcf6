package com.renratro.android.obfuscated;

/**
 * Titles of the brush tool and of its colour panel (BrushPanelRegistrar).
 */
public final class BrushToolResources {
    public static final int g = R.string.editor_tool_brush;
    public static final int f = R.string.imgly_tool_title_brush_color;

    private BrushToolResources() {
    }
}
