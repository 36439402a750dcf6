/*
 * Asks the account service, off the main thread, to send a one-time code to an email address or
 * phone number, then routes the result on the main thread. doInBackground builds and sends the
 * request and saves any returned transaction ID in device settings. onPostExecute then either
 * passes the response to the callback or opens an OTP entry screen. The Context is held weakly;
 * once it has been collected, both steps do nothing and the callback is not called.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.renratro.android.home.account.model.RenratroIdCallResponse;
import com.renratro.android.home.account.model.RenratroIdRequestType;
import com.renratro.android.home.rest.model.RenratroIdSendOtpRequest;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.RenratroIdEnterOtpActivity;
import com.renratro.android.mediabackup.vault.activity.UpdateMdnEnterOtpActivity;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.lang.ref.WeakReference;

public class SendOtpTask extends AsyncTask<Void, Void, RenratroIdCallResponse> {
    public final Logger logger = LoggerFactory.getLogger(SendOtpTask.class);

    /**
     * Held weakly so a pending task does not keep the Context alive.
     */
    public final WeakReference<Context> contextRef;
    public final String contact;
    public final boolean editEmail;
    public final Callback callback;

    /**
     * Set in doInBackground to "email" or "mdn" and sent as an extra by onPostExecute, which runs
     * afterwards.
     */
    public String sendType;

    public SendOtpTask(@NonNull Context context, @NonNull String contact, boolean editEmail, Callback callback) {
        this.contextRef = new WeakReference<>(context);
        this.contact = contact;
        this.editEmail = editEmail;
        this.callback = callback;
    }

    @Override
    public RenratroIdCallResponse doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        RenratroIdCallResponse renratroIdCallResponse = null;

        RenratroIdSendOtpRequest renratroIdSendOtpRequest = new RenratroIdSendOtpRequest();
        // Any contact containing "@" is treated as an email; everything else is treated as a phone
        // number.
        if (contact.contains("@")) {
            sendType = "email";
            renratroIdSendOtpRequest.email = contact;
        } else {
            sendType = "mdn";
            renratroIdSendOtpRequest.mdn = contact;
            // The app hash is attached only for phone numbers, and only when the auto-fill flag is
            // on.
            if (ResourceUtils.getBooleanResource(context, R.bool.feature_auto_fill_otp)) {
                renratroIdSendOtpRequest.appHash = context.getString(com.renratro.android.mediabackup.vault.R.string.app_hash);
            }
        }

        try {
            IdApiClient idApi = new IdApiClient(context);
            renratroIdCallResponse = idApi.send(renratroIdSendOtpRequest, RenratroIdRequestType.SendOTP);

            // A null response from send throws here and is caught below, so the result stays null.
            String transactionId = renratroIdCallResponse.transactionId;
            if (transactionId != null) {
                DeviceSetting.TransactionId.setValue(context, transactionId);
            }
        } catch (Exception e) {
            // Failures are only logged; onPostExecute then sees null or whatever response was
            // received.
            logger.error("[RenratroIdSendOtpAsyncTask] Exception = " + e);
        }

        return renratroIdCallResponse;
    }

    @Override
    public void onPostExecute(RenratroIdCallResponse response) {
        super.onPostExecute(response);

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // With the MDN-first flag and a callback, every response, success or not, goes to the
        // callback and no screen opens; with no callback this falls through to the usual path.
        if (ResourceUtils.getBooleanResource(context, R.bool.feature_mdn_first)) {
            // With MDN first, the callback handles the response
            if (callback != null) {
                callback.onResponse(response);
                return;
            }
        }

        Intent intent;

        // Success means a non-null transaction ID; which screen opens depends on whether the
        // update-MDN button was pressed.
        if (response != null && response.transactionId != null) {
            Class<?> activityClass;
            boolean isUpdateMdn = (Boolean) UISetting.UpdateMdnButtonClicked.getValue(context);
            activityClass = isUpdateMdn ? UpdateMdnEnterOtpActivity.class : RenratroIdEnterOtpActivity.class;

            intent = new Intent(context, activityClass);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.SendOtpType", sendType);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.EditEmail", editEmail);
            context.startActivity(intent);
        } else {
            // On failure the callback gets the response, possibly null; with no callback nothing
            // happens.
            if (callback != null) {
                callback.onResponse(response);
            }
        }
    }

    public interface Callback {
        void onResponse(RenratroIdCallResponse _result);
    }
}
