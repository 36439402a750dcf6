/*
 * Logs the dismissal of a local notification together with that notification's source.
 */
package com.renratro.android.mediabackup.vault.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.UiEventTracker;

public class LocalNotificationReceivers extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Only "Cleared", the action put on built notifications' delete intent, is logged; other
        // actions are ignored.
        if("Cleared".equals(action)) {
            UiEventTracker.logNotificationSent(context, action, intent.getStringExtra("source"),
                    context.getString(R.string.notification_local_channel));
        }


    }
}
