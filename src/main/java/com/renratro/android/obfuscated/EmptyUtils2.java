/*
 * Holds one static method that takes no arguments and does nothing.
 */
package com.renratro.android.obfuscated;

public final class EmptyUtils2 {

    public static void doNothing() {
    }
}
