/*
 * Declares an empty final class with no fields, methods or state.
 */
package com.renratro.android.obfuscated;

public final class MarkerB {
}
