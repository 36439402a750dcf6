/*
 * Holds the view ids of the brush panel's layout as static constants for lookup in that layout.
 */
package com.renratro.android.obfuscated;

/**
 * View ids of the brush panel layout (BrushToolPanel).
 */
public final class BrushPanelIds {
    public static final int SEEK_SLIDER = R.id.imgly_seek_slider;
    public static final int SLIDER_PANEL = R.id.imgly_brush_slider_panel;
    public static final int QUICK_OPTION_VIEW = R.id.imgly_quick_option_list;
    public static final int PREVIEW_VIEW = R.id.imgly_brush_preview_view;

    /**
     * Private, so the class is never instantiated.
     */
    private BrushPanelIds() {
    }
}
