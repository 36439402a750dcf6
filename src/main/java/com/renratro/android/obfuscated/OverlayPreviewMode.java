package com.renratro.android.obfuscated;

/**
 * Layouts of the overlay list's items: an overlay, and the "no overlay" item when it shows a
 * preview image.
 */
public final class OverlayPreviewMode {
    public static final int previewLayout = R.layout.imgly_list_item_overlay_preview;
    public static final int defaultLayout = R.layout.imgly_list_item_overlay;

    private OverlayPreviewMode() {
    }
}
