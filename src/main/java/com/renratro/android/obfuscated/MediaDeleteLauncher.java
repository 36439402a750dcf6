/*
 * Deletes device media through the platform's user-confirmed delete request. A DeleteMediaTask
 * shows a progress dialog and resolves content URIs for the given files off the main thread. It
 * then hands a MediaStore delete PendingIntent and the callback to the hosting PermissionActivity.
 * requestDelete launches such a PendingIntent for a result.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;

import java.util.ArrayList;
import java.util.List;

public class MediaDeleteLauncher {
    public static final Logger logger = LoggerFactory.getLogger(MediaDeleteLauncher.class);

    /**
     * Only builds the task; the caller must execute it with the files to delete.
     */
    public static DeleteMediaTask newDeleteTask(@NonNull Activity activity,
                                                @NonNull PermissionActivity.ResultCallback callback) {
        return new DeleteMediaTask(activity, callback);
    }

    public static class DeleteMediaTask extends AsyncTask<MediaFile, Void, List<Uri>> {
        @SuppressLint("StaticFieldLeak")
        public final Activity activity;
        public CustomProgressDialog progressDialog;
        public final PermissionActivity.ResultCallback callback;

        public DeleteMediaTask(@NonNull Activity activity, @NonNull PermissionActivity.ResultCallback callback) {
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        public List<Uri> doInBackground(MediaFile... files) {
            List<Uri> uris = new ArrayList<>(files.length);
            for (MediaFile mediaFile : files) {
                // Files not on the device are skipped, as is any file whose URI cannot be
                // resolved, so the returned list can be shorter than the input or empty.
                if (mediaFile.isOnDevice()) {
                    Uri uri = new MediaUriResolver().resolveUri(activity, mediaFile.path,
                            mediaFile.isPhoto() ? MediaType.Photo : MediaType.Video);
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            }
            return uris;
        }

        @Override
        public void onPostExecute(List<Uri> uris) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            // Nothing is requested when the app targets below R or no URI was resolved, and in
            // that case the callback is not passed on from here.
            if (PermissionCheck.targetsAtLeastR(activity) && !uris.isEmpty()) {
                PendingIntent pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), uris);
                // A host activity that is not a PermissionActivity makes this cast throw
                // ClassCastException.
                PermissionActivity permissionActivity = (PermissionActivity) activity;
                permissionActivity.requestMediaDelete(pendingIntent, callback);
            }
        }

        @Override
        public void onCancelled() {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            this.progressDialog = new CustomProgressDialog(activity,
                    R.string.multi_select_deleting, false);
            // The user cannot dismiss the dialog, so it stays until onPostExecute or onCancelled
            // closes it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.show();
        }
    }

    public static void requestDelete(Activity activity, PendingIntent pendingIntent) {
        try {
            // The outcome returns to the activity's onActivityResult with request code 7923, with
            // no fill-in intent or flag changes. A send failure is only logged, so no result
            // arrives.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    7923, null,
                    0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logger.error("Exception while requesting media delete: ", e);
        }
    }
}
