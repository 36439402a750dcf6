package com.renratro.android.obfuscated;

/**
 * Views of the font panel (TextFontOptionToolPanel): the expandable area and the font preview
 * list inside it.
 */
public final class TextViewIds {
    public static final int expandView = R.id.imgly_expand_view;
    public static final int verticalList = R.id.imgly_vertical_list;

    private TextViewIds() {
    }
}
