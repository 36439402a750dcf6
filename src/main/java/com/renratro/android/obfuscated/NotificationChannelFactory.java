package com.renratro.android.obfuscated;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {

    /**
     * NotificationChannel exists only on API 26 and later, so callers must check the SDK level.
     */
    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
