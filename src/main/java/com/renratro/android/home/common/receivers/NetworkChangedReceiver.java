/*
 * Relays network broadcasts to the NetworkChangedListener instances registered in
 * ListenerRegistry3 under NETWORK_CHANGED. Each listener gets the context and action. Unlike the
 * battery receiver, it skips the sticky broadcast replayed when the receiver is registered.
 */
package com.renratro.android.home.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.obfuscated.ListenerKeys;
import com.renratro.android.obfuscated.ListenerRegistry3;

import java.util.List;

public class NetworkChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            // Registering for a sticky broadcast delivers its last value at once, and returning
            // here keeps listeners from treating that replay as a new change.
            if (isInitialStickyBroadcast()) {
                return;
            }
            List<NetworkChangedListener> listenerList = ListenerRegistry3.getInstance().getItems(ListenerKeys.NETWORK_CHANGED);
            for (NetworkChangedListener networkListener : listenerList) {
                networkListener.onNetworkChanged(context, intent.getAction());
            }
        }
    }

    public interface NetworkChangedListener {
        void onNetworkChanged(Context context, String action);
    }
}
