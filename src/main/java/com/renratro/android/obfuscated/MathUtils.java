package com.renratro.android.obfuscated;

/**
 * Number helpers of the render side.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Rounds to the nearest long (half up), e.g. a pixel count from an area.
     */
    public static long roundToLong(double value) {
        return Math.round(value);
    }

    public static long roundToLong(float value) {
        return Math.round((double) value);
    }
}
