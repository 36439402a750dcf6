/*
 * Declares a type that reports its size as an int.
 */
package com.renratro.android.obfuscated;

public interface Sized {
    int size();
}
