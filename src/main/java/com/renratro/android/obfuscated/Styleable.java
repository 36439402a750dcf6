/*
 * Mirrors the TrimSlider styleable so widget code can read its XML attributes. The int array lists
 * the attribute ids in the order obtainStyledAttributes expects, and each TrimSlider_ field is an
 * index into the TypedArray that call returns. The indices only hold for that array; using one
 * with another styleable's TypedArray reads the wrong attribute.
 */
package com.renratro.android.obfuscated;

/**
 * The TrimSlider widget's styleable attributes.
 */
public final class Styleable {
    /**
     * Pass this array to obtainStyledAttributes; the returned TypedArray has one slot per entry
     * and is recycled once the values are read.
     */
    public static final int[] TrimSlider = R.styleable.TrimSlider;
    /**
     * Each index below is a position in TrimSlider; a TypedArray getter takes it with a default
     * value, which it returns when the layout sets no value.
     */
    public static final int TrimSlider_advancedInformationMode = R.styleable.TrimSlider_advancedInformationMode;
    public static final int TrimSlider_showTimeInMinLabel = R.styleable.TrimSlider_showTimeInMinLabel;
    public static final int TrimSlider_showTimeInMaxLabel = R.styleable.TrimSlider_showTimeInMaxLabel;
    public static final int TrimSlider_targetFrameImageAspect = R.styleable.TrimSlider_targetFrameImageAspect;
    public static final int TrimSlider_timeLineOutsideAlpha = R.styleable.TrimSlider_timeLineOutsideAlpha;
    public static final int TrimSlider_timeLineThumpPadding = R.styleable.TrimSlider_timeLineThumpPadding;
    public static final int TrimSlider_timeLineThumbWidth = R.styleable.TrimSlider_timeLineThumbWidth;
    /**
     * Because each field copies its R.styleable value, adding or reordering attributes in the
     * styleable resource changes these numbers on the next build, with no edit here.
     */
    public static final int TrimSlider_timeLineRangeCornerRadius = R.styleable.TrimSlider_timeLineRangeCornerRadius;
    public static final int TrimSlider_timeLineRangeThumbWidth = R.styleable.TrimSlider_timeLineRangeThumbWidth;
    public static final int TrimSlider_timeLineRangeBorderThickness = R.styleable.TrimSlider_timeLineRangeBorderThickness;
    public static final int TrimSlider_timeLineRangeThumbMarkWidth = R.styleable.TrimSlider_timeLineRangeThumbMarkWidth;
    public static final int TrimSlider_timeLineRangeThumbMarkHeight = R.styleable.TrimSlider_timeLineRangeThumbMarkHeight;
    public static final int TrimSlider_timeLineRangeThumbMarkThickness = R.styleable.TrimSlider_timeLineRangeThumbMarkThickness;
    public static final int TrimSlider_timeLineRangeThumbTouchOffset = R.styleable.TrimSlider_timeLineRangeThumbTouchOffset;
    /**
     * Which TypedArray getter fits an index depends on the format declared for that attribute in
     * the styleable resource; this class keeps only the index, so a getter that does not match
     * that format returns the wrong kind of value.
     */
    public static final int TrimSlider_accelerationOffset = R.styleable.TrimSlider_accelerationOffset;
    public static final int TrimSlider_rubberBandOffset = R.styleable.TrimSlider_rubberBandOffset;
    public static final int TrimSlider_displayFrameInsteadOfFractionOfSecond = R.styleable.TrimSlider_displayFrameInsteadOfFractionOfSecond;
    public static final int TrimSlider_limitReachedColorAnimationTime = R.styleable.TrimSlider_limitReachedColorAnimationTime;
    public static final int TrimSlider_timeLineThumbColor = R.styleable.TrimSlider_timeLineThumbColor;
    public static final int TrimSlider_timeLineRangeThumbHasDefaultColor = R.styleable.TrimSlider_timeLineRangeThumbHasDefaultColor;
    public static final int TrimSlider_timeLineRangeThumbLimitReachedColor = R.styleable.TrimSlider_timeLineRangeThumbLimitReachedColor;
    public static final int TrimSlider_timeLineRangeThumbMarkLimitColor = R.styleable.TrimSlider_timeLineRangeThumbMarkLimitColor;
    public static final int TrimSlider_timeLineRangeThumbColor = R.styleable.TrimSlider_timeLineRangeThumbColor;
    public static final int TrimSlider_timeLineRangeThumbMarkColor = R.styleable.TrimSlider_timeLineRangeThumbMarkColor;
    public static final int TrimSlider_durationTimeBackgroundColor = R.styleable.TrimSlider_durationTimeBackgroundColor;
    public static final int TrimSlider_durationTimeTextColor = R.styleable.TrimSlider_durationTimeTextColor;
    public static final int TrimSlider_timeLineSelectedAreaColor = R.styleable.TrimSlider_timeLineSelectedAreaColor;
    public static final int TrimSlider_autoZoomEnabled = R.styleable.TrimSlider_autoZoomEnabled;
    public static final int TrimSlider_pauseWhenSeeking = R.styleable.TrimSlider_pauseWhenSeeking;
    public static final int TrimSlider_drawInsideSelectedArea = R.styleable.TrimSlider_drawInsideSelectedArea;
    public static final int TrimSlider_drawOutsideSelectedArea = R.styleable.TrimSlider_drawOutsideSelectedArea;
    public static final int TrimSlider_interpolateIndicatorColor = R.styleable.TrimSlider_interpolateIndicatorColor;

    /**
     * The private constructor keeps the class from being instantiated; it only holds the styleable
     * ids.
     */
    private Styleable() {
    }
}
