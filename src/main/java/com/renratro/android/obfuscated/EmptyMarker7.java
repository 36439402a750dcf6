/*
 * An empty final class with no members or behaviour.
 */
package com.renratro.android.obfuscated;

public final class EmptyMarker7 {
}
