package com.renratro.android.obfuscated;

/**
 * Theme attributes the editor reads: the colour behind the photo, the colours of a tooltip.
 */
public final class AttrIds {
    public static final int backgroundColorAttr = R.attr.editorBackgroundColor;
    public static final int tooltipBackgroundColor = R.attr.imglyTooltipBackgroundColor;
    public static final int tooltipTextColor = R.attr.imglyTooltipTextColor;

    private AttrIds() {
    }
}
