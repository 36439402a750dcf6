/*
 * Handles SMS Retriever broadcasts by reading the status from the extras and turning each known
 * status into one listener callback. A successful message is reduced to its first six-digit run
 * before it is passed on.
 */
package com.renratro.android.mediabackup.vault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.R;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <b>More Details:</b><br /> Listens for SMS Retriever broadcasts and passes the first 6-digit code (or null), errors and timeouts to the listener.<br />
 */
public class SMSReceiver extends BroadcastReceiver {
    /**
     * Set through setListener; while null, every broadcast is read but ignored.
     */
    public SmsCodeListener listener;

    public final String extractOtpCode(String messageBody) {
        // The pattern also matches inside longer digit runs, so "12345678" gives "123456", and
        // text with no six digits gives null.
        Matcher matcher = Pattern.compile("(\\d{6})").matcher(messageBody);
        String otpCode = null;
        if (matcher.find()) {
            otpCode = matcher.group(0);
        }
        return otpCode;
    }

    public void setListener(SmsCodeListener listener) {
        this.listener = listener;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            BaseBundle extras;
            String message;
            // The extras are kept for the success case, which reads the message body from the same
            // bundle.
            Status status = (Status) (extras = intent.getExtras()).get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
            if (this.listener != null) {
                // Status codes not listed here fall through, so the listener gets no callback for
                // them.
                switch (status.getStatusCode()) {
                    case 0:
                        message = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                        this.listener.onCodeReceived(extractOtpCode(message));
                        break;
                    case 7:
                        this.listener.onError(context.getString(R.string.sms_api_network_error));
                        break;
                    case 13:
                        this.listener.onError(context.getString(R.string.sms_api_error));
                        break;
                    case 15:
                        this.listener.onTimeout();
                        break;
                    case 17:
                        this.listener.onError(context.getString(R.string.sms_api_connection_error));
                        break;

                }
            }
        }
    }



    /**
     * Receives the result of each handled broadcast: a code that may be null, a localized error
     * message, or a timeout.
     */
    public interface SmsCodeListener {
        void onError(String str);

        void onCodeReceived(@Nullable String str);

        void onTimeout();
    }
}
