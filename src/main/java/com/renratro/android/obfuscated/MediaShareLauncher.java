/*
 * Shares media files through the system chooser, downloading first any file that is not on the
 * device. executeShareTask runs a ShareMediaTask on one shared single-thread executor:
 * onPreExecute clears the global cancel flag and shows the dialog, doInBackground turns files into
 * FileProvider URIs, and onPostExecute builds the send intent and chooser. Both sharing paths
 * store the pending share in MediaShareTargetChosenReceiver and attach a broadcast PendingIntent
 * for that receiver to the chooser. Cancelling goes through the DownloadCancelController
 * singleton, which the file loop, the download and onPostExecute all read.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.FileProvider;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.GenerateShareLinkActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.receiver.MediaShareTargetChosenReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MediaShareLauncher {
    public static Logger logger = LoggerFactory.getLogger(MediaShareLauncher.class);
    public final Activity activity;
    public final boolean showProgress;
    public final UIEventScreen screen;

    /**
     * One thread is shared by every launcher, so share tasks run one after another in submission
     * order.
     */
    public static final Executor executor = Executors.newFixedThreadPool(1);

    public MediaShareLauncher(@NonNull Activity activity, boolean showProgress, UIEventScreen screen) {
        this.activity = activity;
        this.screen = screen;
        this.showProgress = showProgress;
    }

    public void shareFiles(List<MediaFile> files) {
        // Plain sharing, with no share-link entry and a highlight id of 0.
        executeShareTask(files, false, 0);
    }

    public void executeShareTask(List<MediaFile> files, boolean includeShareLink, long highlightLocalId) {
        // A null or empty list starts no task and shows nothing.
        if(files != null && !files.isEmpty()) {
            new ShareMediaTask(includeShareLink, highlightLocalId).executeOnExecutor(executor,files.toArray(new MediaFile[files.size()]));
        }
    }

    public void shareFile(Activity activity, File file) {

        // The URI comes from the passed activity, while the event log, receiver and chooser below
        // use the launcher's own activity.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        UiEventTracker.logActionPerformedForFiles(this.activity, UIEventAction.ActionShare, screen, null);

        // A raw file has no MediaFile list, so the receiver is given null files with the current
        // screen.
        MediaShareTargetChosenReceiver.setPendingShare(null, screen);

        ComponentName component = new ComponentName(this.activity.getPackageName(), MediaShareTargetChosenReceiver.class.getName());

        Intent receiverIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ShareReceiveAction");
        receiverIntent.setComponent(component);

        // FLAG_MUTABLE lets the chooser add the chosen component to the intent. The same
        // component, action and request code give back the same PendingIntent on every call.
        PendingIntent shareFileIntent = PendingIntent.getBroadcast(this.activity, 0,
                receiverIntent, PendingIntent.FLAG_MUTABLE);


        Intent chooserIntent = Intent.createChooser(intent,
                this.activity.getString(R.string.share_intent_chooser_title), shareFileIntent.getIntentSender());

        this.activity.startActivity(chooserIntent);
    }

    @SuppressLint("StaticFieldLeak")
    public class ShareMediaTask extends AsyncTask<MediaFile, Void, Map<Uri, MediaFile>> implements MediaDownloader.DownloadHelper.CancelSignal {
        public CustomProgressDialog progressDialog;
        public final boolean includeShareLink;
        public final long highlightLocalId;

        public ShareMediaTask(boolean includeShareLink, long highlightLocalId) {
            this.includeShareLink = includeShareLink;
            this.highlightLocalId = highlightLocalId;
        }

        public boolean isCancellable() {
            return true;
        }

        @Override
        public boolean isAborted() {
            // Reports the process-wide cancel flag rather than this task's own AsyncTask state, so
            // a cancelShare on any share task is seen here.
            return DownloadCancelController.getInstance().isCancelled();
        }

        @Override
        public Map<Uri, MediaFile> doInBackground(MediaFile... mediaFiles) {
            // Keyed by URI, so iteration order need not match the input order, and two files with
            // the same URI leave only the later one.
            Map<Uri, MediaFile> uris = new HashMap<>(mediaFiles.length);
            for (MediaFile mediaFile : mediaFiles) {
                // Checked before each file, so a cancel takes effect at the next file boundary.
                if (DownloadCancelController.getInstance().isCancelled()) {
                    break;
                }
                if (new File(mediaFile.path).exists()) {
                    File file = new File(mediaFile.path);
                    uris.put(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), mediaFile);
                } else {
                    // Without a network, the files already collected are returned and all
                    // remaining ones are skipped, even ones present on the device.
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        AppUtils.showNoNetworkPopup(activity);
                        return uris;
                    }
                    Uri uri = prepareFileUri(mediaFile);
                    // There is one retry only. prepareFileUri deletes its temp file on failure, so
                    // the second call downloads afresh, and a file that fails twice is left out of
                    // the share.
                    if (uri == null) {
                        logger.info("File download failed. Attempting to download again..");
                        uri = prepareFileUri(mediaFile);
                    }
                    if (uri != null) {
                        uris.put(uri, mediaFile);
                    }
                }
            }
            return uris;
        }

        @Nullable
        @WorkerThread
        public final Uri prepareFileUri(MediaFile mediaFile) {
            Uri uri = null;
            File file = MediaDownloader.DownloadHelper.getTempFile(activity, mediaFile);
            // A temp file left by an earlier share is reused without downloading again.
            if (!file.exists()) {
                logger.info("File to be shared is not on device. Downloading..");
                // Passing this task lets the download stop once isAborted reports the global
                // cancel flag.
                file = MediaDownloader.DownloadHelper.downloadMedia(activity, mediaFile, this, false);
            }
            try {
                // A non-null hash is taken as proof the file is readable; a null hash or an
                // IOException falls through to deleting the temp file and returning null.
                if (FileDigestUtils.hashFile(file) != null) {
                    logger.info("File downloaded to temp directory");
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    return uri;
                }
            } catch (IOException e) {
                logger.error("IOException while generating FileFingerPrint", e);
            }
            MediaDownloader.DownloadHelper.deleteTempFile(activity, mediaFile);
            return null;
        }

        public final void cancelShare() {
            UiEventTracker.logActionPerformed(activity, UIEventAction.ShareCancel, screen, null);
            // Sets the process-wide flag instead of cancelling the AsyncTask, so doInBackground
            // still returns and onPostExecute runs, which then skips the chooser.
            DownloadCancelController.getInstance().setCancelled(true);
        }

        @Override
        public void onPostExecute(Map<Uri, MediaFile> uris) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // No chooser opens when nothing was collected or the user cancelled, but the dialog is
            // still closed first.
            if (uris != null && !uris.isEmpty() && !DownloadCancelController.getInstance().isCancelled()) {
                Intent intent;
                // Example: one file yields ACTION_SEND typed with that file's fileType, while two
                // or more yield ACTION_SEND_MULTIPLE with the wildcard type and the URIs as a
                // list.
                if (uris.size() == 1) {
                    Uri attachmentUri = new ArrayList<>(uris.keySet()).get(0);
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setDataAndType(attachmentUri, new ArrayList<>(uris.values()).get(0).fileType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
                } else {
                    intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris.keySet()));
                    intent.setType("*/*");
                }

                // The invitation text is added only when the boolean resource enables it.
                if(ResourceUtils.getBooleanResource(activity, com.renratro.android.mediabackup.vault.att.R.bool.feature_should_include_share_link)) {
                        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_invite_message,
                                activity.getString(R.string.app_name),
                                activity.getString(R.string.app_link_in_share_message)));
                }

                UiEventTracker.logActionPerformedForFiles(activity, UIEventAction.ActionShare, screen, new ArrayList<>(uris.values()));

                // The files and screen are stored with the receiver before the chooser starts, as
                // shareFile does with null files.
                MediaShareTargetChosenReceiver.setPendingShare(new ArrayList<>(uris.values()), screen);

                ComponentName component = new ComponentName(activity.getPackageName(), MediaShareTargetChosenReceiver.class.getName());

                Intent receiverIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ShareReceiveAction");
                receiverIntent.setComponent(component);

                // Same receiver PendingIntent as in shareFile.
                PendingIntent shareFileIntent = PendingIntent.getBroadcast(activity, 0,
                        receiverIntent, PendingIntent.FLAG_MUTABLE);

                Intent chooserIntent = Intent.createChooser(intent,
                        activity.getString(R.string.share_intent_chooser_title),
                        shareFileIntent.getIntentSender());

                // With includeShareLink, a GenerateShareLinkActivity entry is placed in the
                // chooser ahead of the share targets, carrying the screen, the highlight id and
                // the shared files.
                if (this.includeShareLink) {
                    Intent generateLinkIntent = new Intent(activity, GenerateShareLinkActivity.class);
                    generateLinkIntent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
                    generateLinkIntent.putExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", screen);
                    generateLinkIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.HighlightLocalId", this.highlightLocalId);
                    generateLinkIntent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", new ArrayList<>(uris.values()));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{generateLinkIntent});
                }

                activity.startActivity(chooserIntent);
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
                    R.string.multi_select_sharing, true);
            this.progressDialog.setIndeterminate(true);
            // The flag is global and may still be set by an earlier cancel, so it is cleared here,
            // on the main thread, before doInBackground reads it.
            DownloadCancelController.getInstance().setCancelled(false);
            this.progressDialog.setCancelListener(this::cancelShare);
            // When showProgress is false the dialog is built but never shown, so the user has no
            // cancel control for this share.
            if (showProgress) {
                this.progressDialog.show();
            }
        }
    }
}
