package com.renratro.android.obfuscated;

/**
 * Empty final class; it declares no fields or methods.
 */
public final class ReservedMarkerTwo {
}
