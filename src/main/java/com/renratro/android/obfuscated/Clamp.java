package com.renratro.android.obfuscated;

/**
 * Keeps a float in a range.
 */
public final class Clamp {

    private Clamp() {
    }

    /**
     * value limited to min..max; min wins when the range is empty.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
