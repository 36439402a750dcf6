package com.renratro.android.obfuscated;

/**
 * Declares an empty final class; it holds no state.
 */
public final class EmptyStub {
}
