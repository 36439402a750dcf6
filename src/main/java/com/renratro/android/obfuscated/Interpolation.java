package com.renratro.android.obfuscated;

/**
 * Limits values to a range.
 */
public class Interpolation {

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
