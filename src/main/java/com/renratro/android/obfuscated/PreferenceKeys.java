/*
 * Declares a final class that has no members of its own.
 */
package com.renratro.android.obfuscated;

public final class PreferenceKeys {}
