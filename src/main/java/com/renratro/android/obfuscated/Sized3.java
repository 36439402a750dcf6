package com.renratro.android.obfuscated;

/**
 * Declares a single method, getSize, returning an int for implementers.
 */
public interface Sized3 {

    int getSize();

}
