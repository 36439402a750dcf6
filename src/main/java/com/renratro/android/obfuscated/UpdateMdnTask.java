/*
 * Updates the account's MDN on a background thread and, on success, opens the success screen and
 * closes the calling activity. doInBackground makes sure an access token is valid, sends the
 * update request, waits two seconds, then refreshes cloud storage info. It returns null when the
 * activity is gone or an IOException occurs. onPostExecute runs on the main thread and uses that
 * null to choose between logging and navigating.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.renratro.android.home.account.model.UpdateAccountRequest;
import com.renratro.android.home.account.model.UpdateAccountResponse;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.UpdateMdnSuccessActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class UpdateMdnTask extends AsyncTask<Void, Void, UpdateAccountResponse> {

    public final Logger log;
    /**
     * Held weakly so the task does not keep a finished activity alive; both phases check it for
     * null.
     */
    public final WeakReference<Activity> activityRef;
    public final String accountId;
    public final String mdn;
    public final String successMessage;

    public UpdateMdnTask(@NonNull Activity activity, @NonNull String accountId, String mdn) {
        log = LoggerFactory.getLogger(UpdateMdnTask.class);
        successMessage = "MDN updated successfully";
        this.activityRef = new WeakReference<>(activity);
        this.accountId = accountId;
        this.mdn = mdn;
    }

    @Override
    public UpdateAccountResponse doInBackground(Void... paramArrayOfParams) {
        UpdateAccountRequest request = new UpdateAccountRequest();
        request.mdn = mdn;

        HashMap<String, String> resultValues = new HashMap<>();
        Activity activity = activityRef.get();

        if (activity == null) {
            return null;
        }

        try {
            // Ensure we have a valid access token
            if (!RenratroIdHelper.hasValidAccessToken(activity)) {
                log.d("Call RefreshTokenAsyncTask");
                // The stored access token is cleared first, then the refresh runs synchronously on
                // this background thread rather than as a separate task.
                DeviceSetting.RenratroIdAccessToken.setValue(activity, null);
                String refreshToken = (String) DeviceSetting.RenratroIdRefreshToken.getValue(activity);
                CancellableTask refreshTokenAsyncTask = new CancellableTask(activity, refreshToken, false, null);
                refreshTokenAsyncTask.doInBackground();
            }

            String apiAccountUrl = activity.getString(R.string.api_update_account_url, accountId);

            String accessToken = (String) DeviceSetting.RenratroIdAccessToken.getValue(activity);
            ApiAccountClient client = new ApiAccountClient(activity);
            UpdateAccountResponse response = client.updateAccount(request, apiAccountUrl, accessToken);
            // Blocks this background thread for 2000 ms before the storage info update; the
            // response is returned only after both.
            SystemClock.sleep(2 * 1000);
            MediaFileSyncHelper.updateCloudStorageInfo(activity, new MediaFileSyncClient(activity));

            return response;
        } catch (IOException ioe) {
            // Only IOException is caught; the failure is logged and null is returned, which
            // onPostExecute reports as unsuccessful.
            log.error("Unable to update MDN" + ioe);
        }

        return null;
    }

    @Override
    public void onPostExecute(UpdateAccountResponse response) {
        super.onPostExecute(response);
        if (response == null) {
            log.error("Update MDN not successful");
        } else {
            Activity myactivity = activityRef.get();
            // If the activity was destroyed meanwhile, nothing is started.
            if (myactivity == null) {
                return;
            }
            Intent intent = new Intent(myactivity, UpdateMdnSuccessActivity.class);
            myactivity.startActivity(intent);
            myactivity.finish();
        }
    }
}
