package com.renratro.android.obfuscated;

/**
 * Icons of the adjustment list entries (the brightness icon is in ImageResources).
 */
public final class AdjustmentIconIds {
    public static final int imgly_icon_saturation_24dp = R.drawable.imgly_icon_saturation_24dp;
    public static final int imgly_icon_highlights_24dp = R.drawable.imgly_icon_highlights_24dp;
    public static final int imgly_icon_shadows_24dp = R.drawable.imgly_icon_shadows_24dp;
    public static final int imgly_icon_contrast_24dp = R.drawable.imgly_icon_contrast_24dp;
    public static final int imgly_icon_wb_24dp = R.drawable.imgly_icon_wb_24dp;
    public static final int imgly_icon_sharpness_24dp = R.drawable.imgly_icon_sharpness_24dp;
    public static final int imgly_icon_fade_24dp = R.drawable.imgly_icon_fade_24dp;
    public static final int imgly_icon_vignette_24dp = R.drawable.imgly_icon_vignette_24dp;
    public static final int imgly_icon_grain_24dp = R.drawable.imgly_icon_grain_24dp;
    public static final int imgly_icon_tint_24dp = R.drawable.imgly_icon_tint_24dp;
    public static final int imgly_icon_clarity_24dp = R.drawable.imgly_icon_clarity_24dp;
    public static final int imgly_icon_ldr_24dp = R.drawable.imgly_icon_ldr_24dp;

    private AdjustmentIconIds() {
    }
}
