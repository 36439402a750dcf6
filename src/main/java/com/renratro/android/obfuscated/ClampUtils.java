package com.renratro.android.obfuscated;

/**
 * Clamping of a value into a range.
 */
public final class ClampUtils {

    private ClampUtils() {
    }

    /**
     * The value held to min..max: below min gives min, above max gives max. With min above max the
     * result is max.
     */
    public static double clamp(double value, double min, double max) {
        return Math.min(max, Math.max(min, value));
    }
}
