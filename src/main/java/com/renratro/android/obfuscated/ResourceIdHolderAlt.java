/*
 * Holds two public integer constants, one taken from a field of R.layout.
 */
package com.renratro.android.obfuscated;

public final class ResourceIdHolderAlt {
    public static final int id = 2131558595;
    public static final int BRUSH_PANEL_LAYOUT = R.layout.imgly_panel_tool_brush;
}
