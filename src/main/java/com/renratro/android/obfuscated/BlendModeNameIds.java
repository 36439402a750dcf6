/*
 * Holds string resource ids, one per overlay blend mode, as static int constants that callers pass
 * wherever a string resource id is expected.
 */
package com.renratro.android.obfuscated;

/**
 * Names of the overlay blend modes.
 */
public final class BlendModeNameIds {
    public static final int normal = R.string.imgly_blend_mode_normal;
    public static final int multiply = R.string.imgly_blend_mode_multiply;
    public static final int overlay = R.string.imgly_blend_mode_overlay;
    public static final int screen = R.string.imgly_blend_mode_screen;
    public static final int lighten = R.string.imgly_blend_mode_lighten;
    public static final int softLight = R.string.imgly_blend_mode_soft_light;
    public static final int hardLight = R.string.imgly_blend_mode_hard_light;
    public static final int darken = R.string.imgly_blend_mode_darken;
    public static final int colorBurn = R.string.imgly_blend_mode_color_burn;

    /**
     * The private constructor keeps the class a holder of constants only, so no instance is ever
     * made.
     */
    private BlendModeNameIds() {
    }
}
