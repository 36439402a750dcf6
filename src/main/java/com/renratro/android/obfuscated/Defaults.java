package com.renratro.android.obfuscated;

/**
 * Final and empty; it declares no members or constructors.
 */
public final class Defaults {
}
