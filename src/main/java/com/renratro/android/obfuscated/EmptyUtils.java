/*
 * Holds one static method that takes no arguments and does nothing.
 */
package com.renratro.android.obfuscated;

public final class EmptyUtils {
    public static void noOp()
    {}
}
