package com.renratro.android.obfuscated;

/**
 * Rounds float and double values to int pixel counts, held to the int range.
 */
public final class NumberConversions {

    private NumberConversions() {
    }

    /**
     * The nearest int; values beyond the int range give Integer.MIN_VALUE / MAX_VALUE.
     */
    public static int doubleToInt(double value) {
        long rounded = Math.round(value);
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, rounded));
    }

    /**
     * The nearest int (Math.round already holds float results to the int range).
     */
    public static int floatToInt(float value) {
        return Math.round(value);
    }
}
