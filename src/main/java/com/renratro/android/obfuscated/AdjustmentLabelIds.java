package com.renratro.android.obfuscated;

/**
 * Labels of the adjustment list entries.
 */
public final class AdjustmentLabelIds {
    public static final int brightnessLabel = R.string.editor_adjust_brightness;
    public static final int saturationLabel = R.string.editor_adjust_saturation;
    public static final int highlightsLabel = R.string.editor_adjust_highlights;
    public static final int shadowsLabel = R.string.editor_adjust_shadows;
    public static final int contrastLabel = R.string.editor_adjust_contrast;
    public static final int whiteBalanceLabel = R.string.editor_adjust_white_balance;
    public static final int sharpnessLabel = R.string.editor_adjust_sharpness;
    public static final int fadeLabel = R.string.editor_adjust_fade;
    public static final int vignetteLabel = R.string.editor_adjust_vignette;
    public static final int grainLabel = R.string.editor_adjust_grain;
    public static final int tintLabel = R.string.editor_adjust_tint;
    public static final int clarityLabel = R.string.editor_adjust_clarity;
    public static final int ldrLabel = R.string.editor_adjust_ldr;

    private AdjustmentLabelIds() {
    }
}
