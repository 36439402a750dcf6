/*
 * Declares a final class with no fields, methods or constructors.
 */
package com.renratro.android.obfuscated;

public final class PlaceholderFifty { }
