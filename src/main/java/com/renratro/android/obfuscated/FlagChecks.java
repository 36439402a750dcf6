package com.renratro.android.obfuscated;

/**
 * Empty final type; only the default public constructor is available.
 */
public final class FlagChecks {
}
