package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.common.ApplicationResetReason;

/**
 * Listener for application reset callbacks.
 *
 */
public interface ResetListener {
    /**
     * Called when the application is reset for the given reason.
     */
    void onReset(Context context, ApplicationResetReason reason);
}
