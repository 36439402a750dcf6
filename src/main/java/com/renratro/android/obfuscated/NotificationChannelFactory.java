package com.renratro.android.obfuscated;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

public final class NotificationChannelFactory {

    /**
     * NotificationChannel exists only on API 26 and later, so callers must check the SDK level.
     */
    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    /**
     * Notification.Builder with a channel exists only on API 26 and later, like createChannel.
     */
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
