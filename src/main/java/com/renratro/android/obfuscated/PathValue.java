/*
 * Declares two string accessors, one for a path and one for a value.
 */
package com.renratro.android.obfuscated;

public interface PathValue {
    String getPath();

    String getValue();
}
