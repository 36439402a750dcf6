/*
 * Declares an empty final class that has no fields or methods.
 */
package com.renratro.android.obfuscated;

public final class EmptyMarkerThree2 {
}
