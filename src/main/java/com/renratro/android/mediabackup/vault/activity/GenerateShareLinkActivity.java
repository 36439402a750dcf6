/*
 * Uploads any selected media that is not yet in the cloud, requests one share link for the whole
 * set, then copies the link to the clipboard and opens the system share chooser. onCreate reads
 * the files, screen and highlight id from the intent and starts ShareLinkTask on a one-thread
 * executor. The task shows a progress dialog, does the upload and link request in the background,
 * and then shows either an error dialog or the done view followed by the chooser. The task and the
 * activity share the progress dialog and the media list, and the background step replaces list
 * entries with refreshed copies.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorkSource;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.CollectionShareItem;
import com.renratro.android.mediabackup.vault.receiver.MediaShareTargetChosenReceiver;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.CustomProgressDialog;
import com.renratro.android.obfuscated.DialogContent;
import com.renratro.android.obfuscated.ErrorDialog;
import com.renratro.android.obfuscated.FileSyncDatabase;
import com.renratro.android.obfuscated.ForegroundSyncBackup;
import com.renratro.android.obfuscated.MediaFileSyncClient;
import com.renratro.android.obfuscated.ThrowbackHelper;
import com.renratro.android.obfuscated.UploadAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen with no user input: every path ends in finish(), through the error dialog, the share
 * chooser or cancelShare.
 */
public class GenerateShareLinkActivity
        extends AppCompatActivity
{
    private final Logger logger = LoggerFactory.getLogger(GenerateShareLinkActivity.class);
    /**
     * One thread, so at most one ShareLinkTask runs at a time for this activity, separate from the
     * shared AsyncTask pool.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Analytics screen that launched this flow; the value Throwback also adds the current
     * throwback item to every logged event.
     */
    private UIEventScreen screen;
    /**
     * Local id of the file whose cloud id becomes highlightVideoFileId; the default of 0 applies
     * when the extra is absent.
     */
    private long highlightLocalId;
    /**
     * Created by ShareLinkTask.onPreExecute and dismissed by the task or by onDestroy, whichever
     * runs first.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Filled in onCreate; doInBackground may replace entries with fresher database copies once
     * they have been uploaded.
     */
    private List<MediaFile> mediaFiles;

    @SuppressWarnings("java:S2293")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // A wrong extra type throws ClassCastException, which is swallowed below; if
            // mediaFiles is still unset, the null check after the try throws.
            this.screen = (UIEventScreen)getIntent().getSerializableExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen");
            this.highlightLocalId = getIntent().getLongExtra("com.renratro.android.mediabackup.vault.activity.extra.HighlightLocalId", 0);

            // The boolean extra chooses the source: true reads a list from the ParcelableSyncItem
            // key, false wraps the single parcelable under that same key in a one-element list.
            if (getIntent().getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false))
            {
                this.mediaFiles = getIntent().getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
            }
            else
            {
                this.mediaFiles = new ArrayList<>(1);
                MediaFile mediaFile = getIntent().getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                this.mediaFiles.add(mediaFile);
            }
        }
        catch (ClassCastException ce)
        {
            // Suppress
        }

        // Reached when the list extra was absent or the cast failed. Failing here stops the
        // activity before any layout is set or any task starts.
        if (this.mediaFiles == null)
        {
            throw new IllegalArgumentException("pass media file as ParcelableSyncItem!!");
        }

        setContentView(R.layout.activity_generate_share_link);

        // Started only after setContentView, because onPostExecute looks up the done view in this
        // layout.
        new ShareLinkTask(this).executeOnExecutor(this.executor);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // shutdown() only blocks new submissions. A task that is already running keeps going, and
        // its WeakReference lets it notice when the activity is gone.
        this.executor.shutdown();

        // Copied to a local so the null and isShowing checks act on one reference. Dismissing here
        // keeps a dialog from outliving the window it was shown in.
        Dialog progressDialogLocal = this.progressDialog;
        if (progressDialogLocal != null && progressDialogLocal.isShowing())
        {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Inner, non-static task so it can read and write the activity's fields. The context it hands
     * to other components goes through the weak reference instead.
     */
    @SuppressLint("StaticFieldLeak")
    class ShareLinkTask
            extends AsyncTask<Void, Void, CollectionShareItem>
    {
        /**
         * Weak so that a background upload does not keep a finished activity alive; doInBackground
         * and onPostExecute both check for null.
         */
        private final WeakReference<Activity> activityRef;

        ShareLinkTask(Activity activity)
        {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground, so the dialog is already visible when
            // the upload begins.
            progressDialog = new CustomProgressDialog(activityRef.get(),
                    com.renratro.android.mediabackup.vault.R.string.throwback_preparing_text, true);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            // cancelShare is the only way out while the work runs, because setCancelable(false)
            // ignores the back key.
            progressDialog.setCancelListener(ShareLinkTask.this::cancelShare);
            progressDialog.show();
        }

        @Override
        protected CollectionShareItem doInBackground(Void... params)
        {
            Context context = this.activityRef.get();
            if (context == null)
            {
                return null;
            }
            // Only files with no cloud fileId need uploading. For example, [A with fileId x, B
            // with none] gives files = [B].
            List<MediaFile> files = new ArrayList<>(mediaFiles.size());
            for (MediaFile file : mediaFiles)
            {
                if (file.fileId == null)
                {
                    files.add(file);
                }
            }

            try
            {
                // Post the files to the cloud.
                if (!files.isEmpty())
                {
                    // postFiles runs synchronously on this background thread. Its failures reach
                    // the catch below, which logs them and returns null.
                    ForegroundSyncBackup service = new ForegroundSyncBackup(context, new MediaFileSyncClient(context), null);
                    service.postFiles(files, false);

                    // Update the current set of files
                    boolean reSync = false;
                    // Each entry that was uploaded is swapped for the database copy with the same
                    // id, which should now carry a fileId. With the list above, B is reloaded; if
                    // the copy has fileId y, the link later covers [x, y].
                    for (int i = 0; i < mediaFiles.size(); ++i)
                    {
                        for (MediaFile f : files)
                        {
                            if (f.id == mediaFiles.get(i).id)
                            {
                                MediaFile update = FileSyncDatabase.getInstance(context).getFileById(f.id);
                                if (update != null)
                                {
                                    mediaFiles.set(i, update);
                                    reSync = true;
                                }
                                break;
                            }
                        }
                    }
                    // A sync is queued only if at least one entry was actually refreshed from the
                    // database.
                    if (reSync)
                    {
                        // Resync after uploading the files.
                        SyncWorker.enqueueSync(SyncWorkSource.GenerateLink, true, false);
                    }
                }

                if (isCancelled())
                {
                    return null;
                }

                // Builds the request from cloud ids only. Entries that still have no fileId after
                // the upload are left out of the link.
                CollectionShareItem item = new CollectionShareItem();
                item.files = new ArrayList<>(mediaFiles.size());
                for (MediaFile file : mediaFiles)
                {
                    if (isCancelled())
                    {
                        return null;
                    }
                    if (file.fileId == null)
                    {
                        continue;
                    }
                    item.files.add(file.fileId);
                    // If no entry matches highlightLocalId, highlightVideoFileId keeps whatever
                    // default CollectionShareItem gives it.
                    if (file.id == highlightLocalId)
                    {
                        item.highlightVideoFileId = file.fileId;
                    }
                }

                // Request share link.
                if (!item.files.isEmpty() && !isCancelled())
                {
                    // Send request.
                    com.renratro.android.mediabackup.vault.http.VaultApiClient service
                            = new com.renratro.android.mediabackup.vault.http.VaultApiClient(context);
                    // The server response is handed straight to onPostExecute; a null result or a
                    // null shareUrl is handled there as a failure.
                    return service.getCollectionShareLink(item);
                }
            }
            catch (Exception e)
            {
                logger.e("Error posting video file", e);
            }

            // Reached on cancellation, on an empty id list or after an exception; onPostExecute
            // treats each of these the same way.
            return null;
        }

        @CallSuper
        @Override
        protected void onPostExecute(CollectionShareItem item)
        {
            // The dialog is dismissed before any other check, so it never stays on screen, even
            // when the activity is gone or the task was cancelled.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            final Activity activity = this.activityRef.get();
            // After cancelShare, the activity is already finishing and has logged its own event,
            // so nothing more is shown.
            if (activity == null || isCancelled())
            {
                return;
            }

            // Save and format link.
            if (item == null || item.shareUrl == null)
            {
                // The failure event carries the file totals of the current list, which may include
                // entries refreshed during the upload.
                HashMap<String, String> map = UploadAnalytics.buildTotalsMapFromList(mediaFiles);
                if (screen == UIEventScreen.Throwback)
                {
                    map.putAll(ThrowbackHelper.toAnalyticsParams(ThrowbackActivity.getCurrentItem()));
                }
                UiEventTracker.logDialogShownWithMap(this.activityRef.get(), UIView.LinkGenerationFailed, screen, map);
                DialogContent content = new DialogContent();
                content.iconResId = R.drawable.ic_popup_error;
                content.title = activity.getString(com.renratro.android.mediabackup.vault.R.string.throwback_generate_link_failed_title);
                content.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.throwback_video_generation_failed_message);
                content.rightButtonText = activity.getString(com.renratro.android.mediabackup.vault.R.string.generic_dialog_okay);

                Dialog dialog = new ErrorDialog(activity, null, content);
                // Both listeners end the activity, so closing the error dialog in any way leaves
                // this screen.
                dialog.setOnDismissListener(GenerateShareLinkActivity.ShareLinkTask.this::finishOnDismiss);
                dialog.setOnCancelListener(GenerateShareLinkActivity.ShareLinkTask.this::finishOnCancel);

                dialog.show();
            }
            else
            {
                // Copy to clipboard.
                String copiedLink = item.shareUrl;
                // getSystemService may return null here; in that case the link is not copied, but
                // the share chooser still opens.
                ClipboardManager clipboard = (ClipboardManager)GenerateShareLinkActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null)
                {
                    String copiedText
                            = getString(com.renratro.android.mediabackup.vault.R.string.share_collection_copied_text);
                    ClipData clip
                            = ClipData.newPlainText(copiedText, copiedLink);
                    clipboard.setPrimaryClip(clip);
                }

                // Show the success screen.
                HashMap<String, String> map = UploadAnalytics.buildTotalsMapFromList(mediaFiles);
                if (screen == UIEventScreen.Throwback)
                {
                    map.putAll(ThrowbackHelper.toAnalyticsParams(ThrowbackActivity.getCurrentItem()));
                }
                UiEventTracker.logActionPerformed(this.activityRef.get(), UIEventAction.LinkGenerated, screen, map);
                View done = findViewById(R.id.activity_generate_share_link_done);
                done.setVisibility(View.VISIBLE);

                // The done view stays on screen for 2.5 seconds before the chooser opens. The
                // posted callback runs only while the view is still attached.
                long delayTime = 2500;
                done.postDelayed(() -> openShareChooser(activity, item), delayTime);
            }
        }

        private void finishOnDismiss(DialogInterface dialog)
        {
            GenerateShareLinkActivity.this.finish();
        }

        private void finishOnCancel(DialogInterface dialog)
        {
            GenerateShareLinkActivity.this.finish();
        }

        private void openShareChooser(Activity activity, CollectionShareItem collectionShareItem)
        {
            // The broadcast targets MediaShareTargetChosenReceiver by explicit component. The
            // chooser reports the picked target through the PendingIntent's IntentSender.
            // FLAG_MUTABLE lets the chooser add the chosen component to that intent.
            MediaShareTargetChosenReceiver.setPendingShare(null, screen);
            ComponentName componentName = new ComponentName(getPackageName(), MediaShareTargetChosenReceiver.class.getName());
            Intent intent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ShareReceiveAction");
            intent.setComponent(componentName);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
            Intent sendIntent = ShareCompat.IntentBuilder.from(activity)
                    .setText(collectionShareItem.shareUrl)
                    .setType("text/plain")
                    .getIntent();
            Intent shareIntent = Intent.createChooser(sendIntent, activity.getString(com.renratro.android.mediabackup.vault.R.string.share_collection_title),
                    pendingIntent.getIntentSender());
            startActivity(shareIntent);
            // Finishing right after startActivity lets the chooser replace this screen; the chosen
            // target is still reported to the receiver.
            finish();
        }

        private void cancelShare()
        {
            HashMap<String, String> map = UploadAnalytics.buildTotalsMapFromList(mediaFiles);
            if (screen == UIEventScreen.Throwback)
            {
                map.putAll(ThrowbackHelper.toAnalyticsParams(ThrowbackActivity.getCurrentItem()));
            }
            UiEventTracker.logActionPerformed(this.activityRef.get(), UIEventAction.ShareCancel, screen, map);
            // cancel(true) may interrupt the background thread. Once isCancelled() is true,
            // doInBackground and onPostExecute both stop early.
            cancel(true);
            progressDialog.dismiss();
            finish();
        }
    }
}
