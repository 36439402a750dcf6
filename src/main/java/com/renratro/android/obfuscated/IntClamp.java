package com.renratro.android.obfuscated;

/**
 * Keeps an int in a range.
 */
public final class IntClamp {

    private IntClamp() {
    }

    /**
     * value limited to min..max; min wins when the range is empty.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
