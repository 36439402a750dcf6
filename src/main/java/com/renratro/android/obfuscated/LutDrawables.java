package com.renratro.android.obfuscated;

/**
 * Lookup-table image of the neat LUT filter (placeholder PNG).
 */
public final class LutDrawables {
    public static final int NEAT = R.drawable.imgly_lut_neat;

    private LutDrawables() {
    }
}
