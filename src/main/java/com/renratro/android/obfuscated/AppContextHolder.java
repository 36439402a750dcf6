package com.renratro.android.obfuscated;

import android.content.Context;

/**
 * The application context, for code that has no context of its own at hand (toasts, streams).
 */
public final class AppContextHolder {

    private AppContextHolder() {
    }

    public static Context getContext() {
        return PesdkUtils.getContext();
    }
}
