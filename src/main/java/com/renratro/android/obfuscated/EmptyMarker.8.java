/*
 * Declares an empty final class with no members or behavior.
 */
package com.renratro.android.obfuscated;

public final class EmptyMarker {
}
