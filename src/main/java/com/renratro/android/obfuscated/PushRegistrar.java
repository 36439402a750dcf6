/*
 * register forwards the data to whatever sender the static field holds. The default sender runs a
 * new IterablePushRegistrationTask on each call.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.VisibleForTesting;

import com.iterable.iterableapi.IterablePushRegistrationData;
import com.iterable.iterableapi.IterablePushRegistrationTask;

public class PushRegistrar {
    /**
     * This is left non-final so tests can swap in another sender.
     */
    @VisibleForTesting
    public static PushRegistrationSender sender = new PushRegistrationSender();

    public static void register(IterablePushRegistrationData data) {
        sender.send(data);
    }

    public static class PushRegistrationSender {
        public void send(IterablePushRegistrationData data) {
            new IterablePushRegistrationTask().execute(data);
        }
    }
}
