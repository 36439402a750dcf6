/*
 * Tells every handler registered under "NetworkChangedHandler" that connectivity changed, for any
 * broadcast that carries an action; the action itself is never inspected.
 */
package com.renratro.android.lib.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.TypedRegistry;

import java.util.List;

public class NetworkChangedReceiver extends BroadcastReceiver {
  public final Logger mLogger = LoggerFactory.getLogger(NetworkChangedReceiver.class);

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null || intent.getAction() == null) {
      return;
    }

    List<NetworkChangeHandler> handlers = TypedRegistry.getInstance().getSortedInstances("NetworkChangedHandler");
    for (NetworkChangeHandler handler : handlers) {
      // Each handler is guarded separately, so a failing one is logged and the rest are still
      // notified.
      try {
        mLogger.d("Notifying network change handler %s", handler.getClass().getName());
        handler.onNetworkChanged(context);
      } catch (Exception e) {
        mLogger.e("Unable to handle network change using %s", e, handler.getClass().getName());
      }
    }
  }

  /**
   * Only the context is passed, so handlers have to query network state themselves.
   */
  public interface NetworkChangeHandler {
    void onNetworkChanged(Context context);
  }
}
