/*
 * Runs account provisioning in the background and applies its result. startProvisioning builds
 * credentials from a verification token and the stored MDN, records the provision type, and starts
 * a ProvisionTask. When the task finishes, a successful response is stored into device settings,
 * runPostLoginTasks runs, and the listener is told of success. Any other outcome goes to the
 * listener as a failure. runPostLoginTasks does the post-login setup only once setup is marked
 * complete, but it always identifies the user for analytics and starts account setup.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renratro.android.home.account.model.ProvisionRequestType;
import com.renratro.android.home.account.model.ProvisionResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fullstory.FullStoryHelper;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

public class ProvisioningHelper {

    public static final Logger log = LoggerFactory.getLogger(ProvisioningHelper.class);

    /**
     * Returns the started task so the caller can keep a handle on it. The result arrives later on
     * the task's onPostExecute.
     */
    public static ProvisionTask startProvisioning(final Context context, final String token, ProvisionRequestType type,
            final ProvisionListener listener) {

        ProvisionTask.Credentials2 credentials = new ProvisionTask.Credentials2();
        credentials.verificationCode = token;
        String mdn = (String) DeviceSetting.Mdn.getValue(context);
        // A missing MDN is sent as an empty string, never null.
        if (mdn == null) {
            mdn = "";
        }
        credentials.mdn = mdn;
        // Written before the request runs. runPostLoginTasks later reads it back as the
        // accountType analytics value.
        DeviceSetting.ProvisionType.setValue(context, "Acme");
        ProvisionTask task = new ProvisionTask(context, credentials, type) {

            @Override
            public void onPostExecute(ProvisionResponse provisionResponse) {
                try {
                    // The superclass handler runs first, before any settings are written or
                    // listeners are called.
                    super.onPostExecute(provisionResponse);

                    // Success needs a non-null response with a non-null, non-error status. A null
                    // response, null status or error status skips to onProvisionFailed when a
                    // listener is set.
                    if (provisionResponse != null && provisionResponse.status != null && !provisionResponse.status.isError()) {
                        // login user
                        applyProvisionResponse(provisionResponse, context);
                        onLoginSuccess(context);
                        listener.onProvisionSuccess();
                        return;
                    }
                    if (listener != null) {
                        listener.onProvisionFailed(provisionResponse);
                    }
                } finally {
                    // Analytics are flushed on success, on failure, and when an exception escapes
                    // the block above.
                    AnalyticsTracker2.flush();
                }
            }
        };
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return task;
    }

    public static void applyProvisionResponse(ProvisionResponse provisionResponse, Context context) {
        storeProvisionDetails(provisionResponse, context);
    }

    /**
     * Store these provision details
     *
     * @param response
     *            Provision Detail from server
     */
    public static void storeProvisionDetails(ProvisionResponse response, Context context) {

        // Only non-empty fields overwrite stored settings, so a null or empty email, MDN or plan
        // keeps the value saved before.
        if (!TextUtils.isEmpty(response.emailId)) {
            DeviceSetting.EmailAddress.setValue(context, response.emailId);
        }

        if (!TextUtils.isEmpty(response.mdn)) {
            DeviceSetting.Mdn.setValue(context, response.mdn);
        }

        if (!TextUtils.isEmpty(response.subscriptionType)) {
            DeviceSetting.PlanName.setValue(context, response.subscriptionType);
        }
    }

    public static void onLoginSuccess(Context context) {
        runPostLoginTasks(context);
    }

    @SuppressLint("NewApi")
    public static void runPostLoginTasks(Context context) {
        // Everything in this block is skipped until setup is marked complete. identifyUser and
        // AccountSetupStarter.start below run in either case.
        if ((Boolean) DeviceSetting.SetupCompleted.getValue(context)) {
            if ((Boolean) DeviceSetting.RenratroIdSetupCompleted.getValue(context)) {
                RenratroIdHelper.refresh(context);
            }
            if (ResourceUtils.getBooleanResource(context, R.bool.feature_asurionid_sso)) {
                RenratroIdSsoHelper.writeSsoData2(context);
            }
            // A new user gets AccountFileRecordsFetched set to true and
            // FirstBackupDoneMessageShown set to false. A returning user gets the reverse.
            boolean newUser = AppUtils.isNewUser(context);
            FileSyncSetting.AccountFileRecordsFetched.setValue(context, newUser);
            UISetting.FirstBackupDoneMessageShown.setValue(context, !newUser);
            SyncState.getInstance().setAborted(false);

            if (ResourceUtils.getBooleanResource(context, R.bool.feature_backup_wifi_or_cellular)) {
                log.d("Feature- Backup over Any N/W is true");
                SyncDeviceSetting.BackupConnectionType.setValue(context, SyncConnectionType.Any);
            }
            SyncSetting.LocalReminderAndroid11Needed.setValue(context, false);
            FirebaseCrashlytics.getInstance().setUserId((String) DeviceSetting.AccountId.getValue(context));
            FullStoryHelper.updateUser(context);

            // FullStory properties are merged last, so they overwrite any entries with the same
            // keys.
            HashMap<String, String> data = new HashMap<String, String>(7);
            data.put("accountType", (String) DeviceSetting.ProvisionType.getValue(context));
            data.put("mdnVerified", "true");
            data.put("user", (String) DeviceSetting.NewUser.getValue(context));
            data.putAll(FullStoryHelper.getProperties(context));

            AnalyticsTracker2.trackEvent(context, AnalyticEvent.SuccessLogin, data);

        }
        AnalyticsUtils.identifyUser(context);
        AccountSetupStarter.start(context);
    }
}
