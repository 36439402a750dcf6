/*
 * Offers one static method whose body is empty and which returns nothing.
 */
package com.renratro.android.obfuscated;

public final class NoOpHelper {
    public static void noOp() {}
}
