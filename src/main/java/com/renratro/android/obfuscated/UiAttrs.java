/*
 * Collects, as int constants, the theme attribute ids the trim slider reads for its duration
 * label, range thumbs, selected area and thumb colours.
 */
package com.renratro.android.obfuscated;

/**
 * Theme attributes of the trim slider's colours.
 */
public final class UiAttrs {
    public static final int durationBackgroundColor = R.attr.imglyTrimDurationBackgroundColor;
    public static final int durationTextColor = R.attr.imglyTrimDurationTextColor;
    public static final int rangeThumbColor = R.attr.imglyTrimRangeThumbColor;
    public static final int rangeThumbDefaultColor = R.attr.imglyTrimRangeThumbDefaultColor;
    public static final int rangeThumbLimitReachedColor = R.attr.imglyTrimRangeThumbLimitReachedColor;
    public static final int rangeThumbMarkLimitColor = R.attr.imglyTrimRangeThumbMarkLimitColor;
    public static final int selectedAreaColor = R.attr.imglyTrimSelectedAreaColor;
    public static final int thumbColor = R.attr.imglyTrimThumbColor;

    /**
     * The private constructor keeps the class, which holds only constants, from being
     * instantiated.
     */
    private UiAttrs() {
    }
}
