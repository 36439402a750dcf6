/*
 * Marker interface with no methods and a shared empty DEFAULT instance.
 */
package com.renratro.android.obfuscated;

public interface EmptyMarker {
    EmptyMarker DEFAULT = new EmptyMarker() {};
}
