/*
 * Fans battery and power broadcasts out to the handlers registered under "BatteryChangedHandler",
 * fetched again on every broadcast. For a matching action each handler receives the one callback
 * chosen by that action, and any other action reaches no handler.
 */
package com.renratro.android.lib.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renratro.android.obfuscated.TypedRegistry;

import java.util.List;

public class BatteryChangedReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (null == intent) {
      return;
    }

    String action = intent.getAction();
    if (TextUtils.isEmpty(action)) {
      return;
    }

    // Handlers run in list order with no exception guard, so one that throws skips the handlers
    // after it and propagates out of onReceive.
    List<BatteryEventHandler> handlers = TypedRegistry.getInstance().getSortedInstances("BatteryChangedHandler");
    for (BatteryEventHandler handler : handlers) {
      if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
        handler.onPowerConnected(context, intent);
      } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
        handler.onPowerDisconnected(context, intent);
      } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
        handler.onBatteryLow(context, intent);
      } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
        handler.onBatteryOkay(context, intent);
      } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
        handler.onBatteryChanged(context, intent);
      }
    }
  }

  /**
   * Every callback is an empty default, so subclasses override only the events they need.
   */
  public static class BatteryEventHandler {
    public void onBatteryChanged(Context context, Intent intent) {
    }

    public void onBatteryLow(Context context, Intent intent) {
    }

    public void onBatteryOkay(Context context, Intent intent) {
    }

    public void onPowerConnected(Context context, Intent intent) {
    }

    public void onPowerDisconnected(Context context, Intent intent) {
    }
  }
}
