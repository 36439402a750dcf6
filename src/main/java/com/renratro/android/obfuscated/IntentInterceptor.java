package com.renratro.android.obfuscated;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stops a service from being started again by an alarm: cancels the alarm that HttpRetryService set
 * with PendingIntent.getService(context, requestCode, intent, ...) for the same intent.
 */
public final class IntentInterceptor {

    public static void intercept(Context context, Intent intent, int requestCode) {
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }
}
