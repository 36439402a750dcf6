package com.renratro.android.obfuscated;

/**
 * Empty final class with no fields, methods or explicit constructor.
 */
public final class Flags {
}
