/*
 * Notifies UpgradeListener instances registered in ListenerRegistry3 under PACKAGE_UPGRADE when
 * the app's own package has been replaced. It passes them the context and action and ignores every
 * other intent.
 */
package com.renratro.android.home.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.obfuscated.ListenerKeys;
import com.renratro.android.obfuscated.ListenerRegistry3;

import java.util.List;

public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only MY_PACKAGE_REPLACED reaches the listeners. Each listener receives the action
        // string unchanged.
        if (intent != null && (intent.getAction() != null && Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()))) {
            // The list is fetched per broadcast, so it reflects whatever is registered at delivery
            // time.
            List<UpgradeListener> listenerList = ListenerRegistry3.getInstance().getItems(ListenerKeys.PACKAGE_UPGRADE);
            for (UpgradeListener upgradeListener : listenerList) {
                upgradeListener.onUpgradeAction(context, intent.getAction());
            }
        }
    }

    public interface UpgradeListener {
        void onUpgradeAction(Context context, String action);
    }
}
