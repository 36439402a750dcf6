/*
 * Holds one static method, noOp, whose body is empty.
 */
package com.renratro.android.obfuscated;

public final class NoOpHelper2 {
    public static void noOp() {
    }
}
