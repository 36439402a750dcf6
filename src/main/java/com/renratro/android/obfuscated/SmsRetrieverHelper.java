/*
 * Starts the SMS Retriever for one activity and binds a new SMSReceiver to it, keeping at most one
 * receiver per activity; stopListening detaches the listener and unregisters it.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.receiver.SMSReceiver;
import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Starts the Play services SMS Retriever for a code screen and delivers the code through
 * SMSReceiver to the screen's listener until stopListening.
 */
public final class SmsRetrieverHelper {

    public static final Logger log = LoggerFactory.getLogger(SmsRetrieverHelper.class);
    /**
     * Keys are held weakly by activity, with at most one receiver for each.
     */
    public static final Map<Activity, SMSReceiver> receivers = new WeakHashMap<>();

    public static void startListening(Activity activity, SMSReceiver.SmsCodeListener listener) {
        // Unregisters any receiver left from an earlier call, so starting twice never registers
        // two receivers for one activity.
        stopListening(activity);
        SMSReceiver receiver = new SMSReceiver();
        receiver.setListener(listener);
        // Only broadcasts from senders holding SEND_PERMISSION reach the receiver; it is exported
        // so that Play services can deliver to it.
        ContextCompat.registerReceiver(activity, receiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
        receivers.put(activity, receiver);
        // A failure to start is only logged; the receiver stays registered until stopListening.
        SmsRetriever.getClient(activity).startSmsRetriever()
                .addOnFailureListener(e -> log.error("Unable to start the SMS Retriever", e));
    }

    public static void stopListening(Activity activity) {
        SMSReceiver receiver = receivers.remove(activity);
        if (receiver != null) {
            // The listener is cleared before unregistering, so a broadcast still being handled
            // reaches no screen.
            receiver.setListener(null);
            activity.unregisterReceiver(receiver);
        }
    }
}
