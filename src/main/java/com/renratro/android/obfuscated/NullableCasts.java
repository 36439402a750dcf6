package com.renratro.android.obfuscated;

/**
 * Declares no fields or methods; only the implicit public constructor exists.
 */
public final class NullableCasts {
}
