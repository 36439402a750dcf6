package com.renratro.android.obfuscated;

/**
 * Layouts of the font panel and of its font items.
 */
public final class ViewTypeIds {
    public static final int textFontOptionToolPanel = R.layout.imgly_text_font_option_tool_panel;
    public static final int fontPreview = R.layout.imgly_font_preview;

    private ViewTypeIds() {
    }
}
