/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.renratro.android.obfuscated;

public final class EmptyMarker4 {
}
