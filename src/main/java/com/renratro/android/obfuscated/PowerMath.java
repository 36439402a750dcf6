/*
 * Computes powers of the square root of two; sqrtTwoPow(2) gives about 2.
 */
package com.renratro.android.obfuscated;

public final class PowerMath {
    public static final double sqrtTwo  = Math.sqrt(2.0);

    public static double sqrtTwoPow(double x) {
        return Math.pow(sqrtTwo, x);
    }
}
