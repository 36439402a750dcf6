package com.renratro.android.obfuscated;

/**
 * Range checks in the manner of Kotlin's coerceIn.
 */
public final class RangeUtils {

    private RangeUtils() {
    }

    /**
     * The value held to min..max.
     *
     * @throws IllegalArgumentException when min is above max, as the range is then empty
     */
    public static double coerceIn(double value, double min, double max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }
}
