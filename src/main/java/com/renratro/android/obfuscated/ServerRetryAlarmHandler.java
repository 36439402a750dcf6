/*
 * Handles the server-unavailable retry alarm by clearing the unavailable state and, once device
 * setup is complete, scheduling periodic sync.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.common.receivers.AlarmReceiver;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.service.SyncWorker;

public class ServerRetryAlarmHandler implements AlarmReceiver.ActionHandler {

    @Override
    public boolean handleAlarm(Context context, String action) {
        // Only the server-unavailable retry alarm is handled here.
        if (!"com.renratro.android.home.intent.local.action.ServerUnavailableRetry".equals(action)) {
            // Other actions return false without side effects.
            return false;
        }

        ServerUnavailableRetryScheduler.clearServerUnavailable(context);

        // The setting value is cast and unboxed, so a null value would throw NullPointerException.
        if ((Boolean) DeviceSetting.SetupCompleted.getValue(context)) {
            SyncWorker.schedulePeriodicSync();
        }
        return true;
    }
}
