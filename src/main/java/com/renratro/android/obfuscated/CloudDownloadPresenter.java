/*
 * Prepares a list of cloud media files for download, hands the transfer to a background worker,
 * and reports progress and the outcome to the user. startDownload clears the shared cancel flag
 * and runs DownloadTask on a single-thread executor. The task marks each file Download or None and
 * persists the files, then on the main thread checks network and free space before registering a
 * local broadcast receiver and enqueuing the worker. When progress is enabled, the presenter
 * observes the shared progress observable and mirrors byte counts into a dialog until a success,
 * failure or cancelled broadcast removes both listeners.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.service.FileDownloadWorker;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CloudDownloadPresenter implements Observer {

    /**
     * Shared by all instances; with a single thread, preparation tasks from any presenter run one
     * after another and never overlap.
     */
    public static final Executor executor;

    public final Activity activity;

    /**
     * Starts indeterminate while files are classified and becomes determinate once updateProgress
     * runs; it is dismissed by finish on early exits or by the receiver after the worker reports.
     */
    public final CustomProgressDialog progressDialog;

    public final UIEventScreen screen;

    /**
     * Looked up in ViewRegistry in the constructor; the cast requires the registered object to be
     * a SyncProgressObservable.
     */
    public final SyncProgressObservable progressObservable;

    /**
     * When false, the dialog is never shown, the observer is never added and update ignores every
     * event.
     */
    public final boolean progressEnabled;

    /**
     * Set by startDownload and read by DownloadTask on the executor thread and again in
     * onPostExecute; the task rewrites each file's fileOperation in place.
     */
    public List<MediaFile> files;

    /**
     * Registered only after a download is enqueued, and it unregisters itself on the first
     * broadcast it receives, so each registration covers one run.
     */
    public final BroadcastReceiver downloadReceiver;

    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<MediaFile, Void, DownloadTask.DownloadSummary> {

        /**
         * Optional; it gets onStarted when the worker is enqueued, or onFinished when the run
         * stops before that.
         */
        public DeleteConfirmDialog.SyncItemActionListener callback;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressEnabled) {
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        }

        /**
         * Example: three files of 10, 20 and 30 bytes where only the first is on the device give
         * allOnDevice false and bytesToDownload 50, with two files marked Download and one marked
         * None.
         */
        @Override
        public DownloadSummary doInBackground(MediaFile... mediaFiles) {
            DownloadSummary summary = new DownloadSummary();
            for (MediaFile file : files) {
                if (!file.isOnDevice()) {
                    summary.allOnDevice = false;
                    summary.bytesToDownload += file.fileSize;
                    file.fileOperation = FileOperation.Download;
                } else {
                    file.fileOperation = FileOperation.None;
                }
            }
            // Files go to FileSyncDatabase only when at least one needs downloading and no cancel
            // has been requested since startDownload reset the flag.
            if (!(summary.allOnDevice || DownloadCancelController.getInstance().isCancelled())) {
                FileSyncDatabase.getInstance(activity).insertOrUpdateFiles(files);
            }
            return summary;
        }

        /**
         * Closes the early-exit paths in onPostExecute. On the enqueued path the receiver
         * dismisses the dialog instead, and onFinished is not sent from here.
         */
        public final void finish() {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (this.callback != null) {
                this.callback.onFinished();
            }
        }

        /**
         * Checks in order that something needs downloading, that a network is present and that
         * free space covers the summed sizes; the first check that fails shows its message and
         * calls finish.
         */
        @Override
        public void onPostExecute(DownloadSummary summary) {
            if (summary.allOnDevice) {
                DeleteConfirmDialog.showMessage(activity, com.renratro.android.mediabackup.vault.R.string.multi_select_download_complete, null);
                finish();
                return;
            }
            if (!NetworkUtil.isConnected(activity)) {
                AppUtils.showNoNetworkPopupOnce(activity);
                finish();
                return;
            }
            // Example: 40 free bytes on the data path against 50 bytes to download shows the space
            // dialog and ends the run.
            if (IdGenerator.getAvailableBytes(IdGenerator.getDataPath()) < summary.bytesToDownload) {
                showNotEnoughSpaceDialog();
                finish();
                return;
            }
            UiEventTracker.logActionPerformedForFiles(activity, UIEventAction.ActionSave, screen, files);
            // The observer and the receiver are set up before FileDownloadWorker.enqueueDownload,
            // so both are in place by the time the worker starts.
            if (progressEnabled) {
                progressObservable.addObserver(CloudDownloadPresenter.this);
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadSuccess");
            intentFilter.addAction("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadFailed");
            intentFilter.addAction("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadCancelled");
            LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, intentFilter);
            FileDownloadWorker.enqueueDownload();
            // onStarted rather than onFinished, because the run continues in the worker and the
            // receiver ends it.
            if (this.callback != null) {
                this.callback.onStarted();
            }
        }

        /**
         * Begins as all-on-device with zero bytes; doInBackground clears the flag and adds the
         * size of each file not yet on the device.
         */
        public class DownloadSummary {
            public boolean allOnDevice;
            public long bytesToDownload;
            public DownloadSummary() {
                this.allOnDevice = true;
                this.bytesToDownload = 0;
            }
        }

        public DownloadTask(DeleteConfirmDialog.SyncItemActionListener callback) {
            this.callback = callback;
        }
    }

    static {
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Builds the dialog and the receiver up front; nothing is registered until DownloadTask
     * reaches onPostExecute.
     */
    public CloudDownloadPresenter(@NonNull Activity activity, boolean progressEnabled, final UIEventScreen screen) {
        this.activity = activity;
        this.screen = screen;
        this.progressEnabled = progressEnabled;
        this.progressObservable = (SyncProgressObservable) ViewRegistry.getInstance().get(R.id.sync_progress_observable);
        this.progressDialog = new CustomProgressDialog(activity, com.renratro.android.mediabackup.vault.R.string.multi_select_downloading, true);
        // setCancelable(false) is paired with a separate cancel listener, which routes to
        // onSaveCancelled to log the event and raise the shared cancel flag.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCancelListener(() -> {
            onSaveCancelled(activity, screen);
        });
        this.downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On failure, a missing network takes precedence over the storage-exceeded extra;
                // other failures and the cancelled action show no message but still run the
                // teardown below.
                if ("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadFailed".equals(intent.getAction())) {
                    if (!NetworkUtil.isConnected(context)) {
                        AppUtils.showNoNetworkPopupOnce(context);
                    } else if (intent.getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.CloudDownloadDeviceStorageExceeded", false)) {
                        showNotEnoughSpaceDialog();
                    }
                } else if ("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadSuccess".equals(intent.getAction())) {
                    DeleteConfirmDialog.showMessage(activity, com.renratro.android.mediabackup.vault.R.string.multi_select_download_complete, null);
                }
                // Teardown runs for every received action; java.util.Observable.deleteObserver
                // does nothing when the observer was never added, as happens with progress
                // disabled.
                progressObservable.deleteObserver(CloudDownloadPresenter.this);
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * The cancel flag is reset before each run, so a cancellation left over from an earlier run
     * does not block persisting the new list.
     */
    public void startDownload(List<MediaFile> files, @Nullable DeleteConfirmDialog.SyncItemActionListener hideSyncOverlayListener) {
        DownloadCancelController.getInstance().setCancelled(false);
        this.files = files;
        new DownloadTask(hideSyncOverlayListener).executeOnExecutor(executor, new MediaFile[0]);
    }

    /**
     * Logs the cancel and sets the shared flag that doInBackground checks before persisting.
     */
    public static void onSaveCancelled(Activity activity, UIEventScreen uiEventScreen) {
        UiEventTracker.logActionPerformed(activity, UIEventAction.SaveCancel, uiEventScreen, null);
        DownloadCancelController.getInstance().setCancelled(true);
    }

    /**
     * Dividing by 1024 turns bytes into KiB for the int-based dialog; e.g. 5,242,880 of 10,485,760
     * bytes becomes 5120 of 10240. It must run on the main thread, which update arranges.
     */
    public final void updateProgress(OperationProgress progress) {
        int max = (int) (progress.totalBytes / 1024);
        int completed = (int) (progress.currentBytes / 1024);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(max);
        progressDialog.setProgress(completed);
    }

    /**
     * Used both by the free-space check before enqueuing and by the receiver when a failure
     * carries the storage-exceeded extra; it also logs that the dialog was shown.
     */
    public final void showNotEnoughSpaceDialog() {
        DialogContent content = new DialogContent();
        content.iconResId = R.drawable.ic_popup_fail;
        content.title = activity.getString(com.renratro.android.mediabackup.vault.R.string.multi_select_download_not_enough_space_title);
        content.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.multi_select_download_not_enough_space_message);
        content.buttonText = activity.getString(com.renratro.android.mediabackup.vault.R.string.popup_ok_text);
        new ErrorDialog(activity, null, content).show();
        UiEventTracker.logDialogShownOnScreen(activity, UIView.DownloadStorageError, screen);
    }

    /**
     * May be called on any thread that notifies the observable, so the dialog change is posted to
     * the main looper. Only events with operation 1 that carry a subProgress or non-zero
     * currentBytes pass the filter.
     */
    @Override
    public void update(Observable observable, final Object data) {
        OperationProgress progress = (OperationProgress) data;
        if (this.progressEnabled && progress != null && ( progress.operation  == 1 ) &&
                ( progress.subProgress != null || progress.currentBytes != 0 )) {
            new Handler(Looper.getMainLooper()).post(() -> updateProgress(progress));
        }
    }
}
