package com.renratro.android.obfuscated;

/**
 * Declares no members; any instance behaves as a plain Object.
 */
public final class FalsePredicates {
}
