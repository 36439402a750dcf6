/*
 * Logs a Cleared analytics event when a notification is dismissed. Only intents with the
 * NotificationDeleted action are handled, and the MixpanelNotification parcelled into the
 * Notification extra is converted to an AppNotification for UiEventTracker.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.UiEventTracker;

public class MixpanelNotificationDeletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.renratro.android.mediabackup.vault.mixpanel.action.NotificationDeleted".equals(intent.getAction())) {
            // log analytics event
            MixpanelNotification mixpanelNotification = (MixpanelNotification) intent.getParcelableExtra("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification");
            // If the intent has no notification extra, nothing is logged.
            if (mixpanelNotification != null) {
                UiEventTracker.logNotificationShown(context, UIView.Cleared, mixpanelNotification.toAppNotification());
            }
        }
    }
}
