/*
 * Reports whether this app may post notifications for the given context, using
 * NotificationManagerCompat.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

public final class NotificationUtils {
    public static boolean isNotificationEnabled(@NonNull Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
