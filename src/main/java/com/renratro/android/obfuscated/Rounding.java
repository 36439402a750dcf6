package com.renratro.android.obfuscated;

/**
 * Rounds sizes to whole pixels.
 */
public final class Rounding {

    private Rounding() {
    }

    /**
     * The nearest int (half up): 12.5 gives 13.
     */
    public static int round(float value) {
        return Math.round(value);
    }

    /**
     * round under the name the camera's focus rectangle uses.
     */
    public static int roundToInt(float value) {
        return round(value);
    }

    public static int round(double value) {
        return (int) Math.round(value);
    }
}
