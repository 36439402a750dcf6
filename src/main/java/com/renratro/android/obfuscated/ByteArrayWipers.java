package com.renratro.android.obfuscated;

/**
 * Contains no code; the class is final and has no state.
 */
public final class ByteArrayWipers {
}
