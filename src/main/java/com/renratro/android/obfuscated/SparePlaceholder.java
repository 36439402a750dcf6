package com.renratro.android.obfuscated;

/**
 * Holds no fields or methods and cannot be subclassed.
 */
public final class SparePlaceholder {
}
