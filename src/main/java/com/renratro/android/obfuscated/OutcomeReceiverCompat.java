/*
 * Casts any object to OutcomeReceiver. A non-receiver argument throws ClassCastException, and null
 * passes through unchanged.
 */
package com.renratro.android.obfuscated;

import android.os.OutcomeReceiver;

public final class OutcomeReceiverCompat {
    public static OutcomeReceiver asOutcomeReceiver(Object proxy) {
        return (OutcomeReceiver) proxy;
    }
}
