/*
 * Listens for the notification-deleted action and, when the intent carries an AppNotification
 * parcel, logs that notification as cleared. Other actions, and intents without the notification
 * extra, are ignored.
 */
package com.renratro.android.mediabackup.vault.fullstory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.UiEventTracker;

public class AppNotificationDeletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a null action simply fails the check.
        if ("com.renratro.android.mediabackup.vault.fullstory.action.NotificationDeleted".equals(intent.getAction())) {
            // Rebuilt through AppNotification.CREATOR, so isLocalPush and isDebug are false on
            // this copy.
            AppNotification notification = intent.getParcelableExtra("com.renratro.android.mediabackup.vault.fullstory.extra.Notification");
            if (notification != null) {
                UiEventTracker.logNotificationShown(context, UIView.Cleared, notification);
            }
        }
    }
}
