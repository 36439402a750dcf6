/*
 * Reacts to battery broadcasts by calling AnalyticsTracker2.flush, but only for the
 * power-connected action while NetworkUtil reports a connection; the literal-first equals also
 * treats a null action as no match.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.common.receivers.BatteryChangedReceiver;

public class PowerConnectedListener implements BatteryChangedReceiver.BatteryChangedListener {
    @Override
    public void onBatteryChanged(Context appContext, String action) {
        if ("android.intent.action.ACTION_POWER_CONNECTED".equals(action) && NetworkUtil.isConnected(appContext)) {
            AnalyticsTracker2.flush();
        }
    }
}
