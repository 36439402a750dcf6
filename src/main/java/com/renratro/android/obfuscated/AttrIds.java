package com.renratro.android.obfuscated;

/**
 * Theme attributes the editor reads: the colour behind the photo.
 */
public final class AttrIds {
    public static final int backgroundColorAttr = R.attr.editorBackgroundColor;

    private AttrIds() {
    }
}
