package com.renratro.android.obfuscated;

/**
 * Holds nothing: no fields, no methods, and final, so it cannot be extended.
 */
public final class ArgumentChecks {
}
