/*
 * Forwards each broadcast that has an action to every BatteryChangedListener registered in
 * ListenerRegistry3 under BATTERY_CHANGED. Each listener gets the context and the action string.
 */
package com.renratro.android.home.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.obfuscated.ListenerKeys;
import com.renratro.android.obfuscated.ListenerRegistry3;

import java.util.List;

public class BatteryChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are dropped, so listeners never receive a null action.
        if (intent != null && intent.getAction() != null) {
            // Listeners are looked up on each broadcast, so the registry's contents at that moment
            // decide who is called.
            List<BatteryChangedListener> listenerList = ListenerRegistry3.getInstance().getItems(ListenerKeys.BATTERY_CHANGED);
            for (BatteryChangedListener batteryListener : listenerList) {
                batteryListener.onBatteryChanged(context, intent.getAction());
            }
        }
    }


    public interface BatteryChangedListener {
        void onBatteryChanged(Context context, String action);
    }

}
