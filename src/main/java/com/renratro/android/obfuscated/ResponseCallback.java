package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

public interface ResponseCallback {
    /**
     * The response may be null, so implementations must handle that case.
     */
    void onResponse(@Nullable String str);
}
