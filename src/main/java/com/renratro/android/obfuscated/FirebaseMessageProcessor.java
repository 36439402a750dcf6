package com.renratro.android.obfuscated;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Registered in TypedRegistry under "FirebaseMessageProcessor"; each one is handed every incoming
 * Firebase message.
 */
public interface FirebaseMessageProcessor {
    void process(Context context, RemoteMessage message);
}
