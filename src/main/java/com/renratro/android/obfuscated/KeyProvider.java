/*
 * Supplies a string key through one method whose result may be null.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

public interface KeyProvider {
    @Nullable
    String getKey();
}
