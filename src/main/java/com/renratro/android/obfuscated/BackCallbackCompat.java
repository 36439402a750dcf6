/*
 * Casts an untyped callback to OnBackInvokedCallback; other types throw ClassCastException, null
 * passes through.
 */
package com.renratro.android.obfuscated;

import android.window.OnBackInvokedCallback;

public final class BackCallbackCompat {

    public static OnBackInvokedCallback toBackCallback(Object callback) {
        return (OnBackInvokedCallback) callback;
    }
}
