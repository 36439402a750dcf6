package com.renratro.android.home.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.obfuscated.ServerRetryAlarmHandler;

/**
 * Receives the app's own AlarmManager broadcasts and hands each action to the handlers in turn
 * until one handles it.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final ActionHandler[] handlers = {new ServerRetryAlarmHandler()};

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        for (ActionHandler handler : handlers) {
            if (handler.handleAlarm(context, intent.getAction())) {
                return;
            }
        }
    }

    public interface ActionHandler {
        boolean handleAlarm(Context context, String action);
    }
}
