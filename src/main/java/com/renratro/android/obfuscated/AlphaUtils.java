package com.renratro.android.obfuscated;

/**
 * Paint alpha helpers.
 */
public final class AlphaUtils {

    private AlphaUtils() {
    }

    /**
     * A paint alpha 0..255 from a float alpha on that scale, rounded and limited: 127.6 gives 128.
     */
    public static int toAlpha(float alpha) {
        return Math.max(0, Math.min(255, Math.round(alpha)));
    }
}
