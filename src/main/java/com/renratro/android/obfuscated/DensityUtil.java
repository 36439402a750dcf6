package com.renratro.android.obfuscated;

/**
 * Turns a size in (fractional) pixels into whole pixels.
 */
public class DensityUtil {

    public static int toPixels(float px) {
        return Math.round(px);
    }
}
