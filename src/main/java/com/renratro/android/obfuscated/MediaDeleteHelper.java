/*
 * Deletes media files from the device, moves them to cloud trash, or cancels their sync, after the
 * user chooses and confirms in a bottom sheet and dialogs. showDeleteOptions lists the options
 * that fit the files, and onDeleteOptionSelected routes the choice, sometimes through a
 * not-backed-up warning, to trashFiles, deleteFromDevice or the delete-forever dialog. When
 * PermissionCheck.targetsAtLeastR holds and the activity is a PermissionActivity, device work
 * first runs a MediaDeleteLauncher task whose granted flag gates the real task. TrashTask and
 * DeviceDeleteTask update and save each MediaFile in the background, then dismiss progress, call
 * back, broadcast and log on the main thread.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.sync.file.http.CloudTrashWorker;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.AnalyticEvent;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEvent;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MediaDeleteHelper {
    /**
     * With one worker thread, every launcher, trash and device-delete task started here runs one
     * at a time, in the order it was submitted.
     */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(1);
    public final Logger logger = LoggerFactory.getLogger(getClass());
    public final Activity activity;
    public final UIEventScreen screen;
    /**
     * This only decides whether onPreExecute shows the progress dialog; the dialog is created and
     * dismissed either way.
     */
    public final boolean showProgress;
    /**
     * It is passed to each UiEventTracker.logEvent call, and when not null it is put under the
     * "source" key of the delete-forever button analytics.
     */
    public final String analyticSource;

    /**
     * Removes files from device storage only, with no cloud trash. It passes syncCancel false to
     * TrashTask to reuse its fields, progress dialog, onCancelled and ensureMinimumDuration, and
     * it replaces both doInBackground and onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public class DeviceDeleteTask extends TrashTask {
        /**
         * Holds the files counted as removed from the device; doInBackground fills it and
         * onPostExecute sends it with the device-deleted broadcast.
         */
        public ArrayList<MediaFile> deletedFromDevice;

        public DeviceDeleteTask(@Nullable DeleteConfirmDialog.DeleteCallback deleteCallback, @NonNull UIEventAction uIEventAction) {
            super(deleteCallback, uIEventAction, false);
        }

        @Override
        public ArrayList<MediaFile> doInBackground(MediaFile... mediaFileArr) {
            long currentTimeMillis = System.currentTimeMillis();
            this.singleFile = mediaFileArr.length == 1;
            ArrayList<MediaFile> arrayList = new ArrayList(mediaFileArr.length);
            StorageCleaner storageCleaner = new StorageCleaner(MediaDeleteHelper.this.activity);
            List asList = Arrays.asList(mediaFileArr);
            // Totals are taken from the full input before any deletion, so analytics cover every
            // file passed in, including files whose removal fails.
            this.analyticsMap = UploadAnalytics.buildTotalsMapFromList(asList);
            this.deletedFromDevice = new ArrayList(mediaFileArr.length);
            this.totalSize = 0;
            for (MediaFile mediaFile : mediaFileArr) {
                // When targetsAtLeastR holds, the short-circuit skips StorageCleaner and counts
                // every file; on that path deleteFromDevice first runs the MediaDeleteLauncher
                // task if the activity is a PermissionActivity. Otherwise only files that
                // deleteFromStorage reports as removed are counted. Example: three files of sizes
                // 2, 3 and 5 where the second fails give totalSize 7 without targetsAtLeastR and
                // 10 with it.
                if (PermissionCheck.targetsAtLeastR(MediaDeleteHelper.this.activity) || storageCleaner.deleteFromStorage(mediaFile)) {
                    this.deletedFromDevice.add(mediaFile);
                    this.totalSize += mediaFile.fileSize;
                }
                // Files that report being on neither device nor cloud at this point make up the
                // result, which onPostExecute broadcasts as fully deleted.
                if (!mediaFile.isOnDevice() && !mediaFile.isOnCloud()) {
                    arrayList.add(mediaFile);
                }
                // Every file's pending operation is cleared whether or not it was removed, and the
                // whole input list, not just the removed files, is then written to the sync
                // database.
                mediaFile.fileOperation = FileOperation.None;
            }
            FileSyncDatabase.getInstance(MediaDeleteHelper.this.activity).insertOrUpdateFiles(asList);
            ensureMinimumDuration(currentTimeMillis);
            return arrayList;
        }

        @Override
        public void onPostExecute(ArrayList<MediaFile> arrayList) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // Files whose id ListenerRegistry contains are dropped from the result before the
            // broadcast and analytics, so they are not reported here as fully deleted.
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                if (ListenerRegistry.getInstance().containsId(((MediaFile) it.next()).id)) {
                    it.remove();
                }
            }
            // Here the callback gets null as its list, unlike the sync-cancel path of TrashTask.
            if (this.callback != null) {
                this.callback.onDeleted(this.action, null);
            }
            // The fully-deleted broadcast goes out only for a non-empty result, while the
            // device-deleted broadcast below is always sent, even with an empty list and a size of
            // zero.
            if (!arrayList.isEmpty()) {
                Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
                intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
                intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", arrayList);
                intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeleteUiEventAction", this.action);
                LocalBroadcastManager.getInstance(MediaDeleteHelper.this.activity).sendBroadcast(intent);
            }
            Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice");
            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", this.deletedFromDevice);
            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncSizeInBytes", this.totalSize);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeleteUiEventAction", this.action);
            LocalBroadcastManager.getInstance(MediaDeleteHelper.this.activity).sendBroadcast(intent);
            UiEventTracker.logEvent(MediaDeleteHelper.this.activity, null, UIEvent.ActionPerformed, this.action, MediaDeleteHelper.this.screen, this.analyticsMap, arrayList, MediaDeleteHelper.this.analyticSource);
        }
    }

    /**
     * Trashes files on the cloud, optionally removing device copies first. With syncCancel set, it
     * instead cancels their sync and deletes them on the server. The fields carry state from
     * onPreExecute and doInBackground to onPostExecute, and like any AsyncTask an instance can be
     * executed only once.
     */
    @SuppressLint("StaticFieldLeak")
    public class TrashTask extends AsyncTask<MediaFile, Void, ArrayList<MediaFile>> {
        public CustomProgressDialog progressDialog;
        public DeleteConfirmDialog.DeleteCallback callback;
        public boolean singleFile;
        public HashMap<String, String> analyticsMap;
        /**
         * Sum of fileSize over the files the task handled, sent under the size-in-bytes extra;
         * each doInBackground resets it to zero before summing.
         */
        public long totalSize;
        public UIEventAction action;
        public boolean syncCancel;
        /**
         * startTrashTask sets this after construction and before execution. It is false unless
         * device deletion was requested and targetsAtLeastR does not hold.
         */
        public boolean alsoDeleteFromDevice;

        public TrashTask(@Nullable DeleteConfirmDialog.DeleteCallback callback, @NonNull UIEventAction action, boolean syncCancel) {
            this.callback = callback;
            this.action = action;
            this.syncCancel = syncCancel;
        }

        // Keeps the progress dialog visible for at least 650 ms.
        @WorkerThread
        public void ensureMinimumDuration(long startTime) {
            // Example: work that took 200 ms sleeps 450 ms more, and work of 650 ms or longer
            // returns at once. An interrupt just ends the wait early.
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed < 650L) {
                try {
                    Thread.sleep(650L - elapsed);
                } catch (InterruptedException e) {
                }
            }
        }

        @Override
        public ArrayList<MediaFile> doInBackground(MediaFile... params) {
            long currentTimeMillis = System.currentTimeMillis();
            ArrayList<MediaFile> arrayList = new ArrayList(params.length);
            // This is the normal trash path; the sync-cancel path below marks files differently
            // and deletes them on the server instead of scheduling cloud trash.
            if (!this.syncCancel) {
                ThumbnailGenerator thumbnailGenerator = new ThumbnailGenerator(MediaDeleteHelper.this.activity);
                this.analyticsMap = UploadAnalytics.buildTotalsMapFromList(Arrays.asList(params));
                StorageCleaner storageCleaner = new StorageCleaner(MediaDeleteHelper.this.activity);
                this.totalSize = 0;
                int length = params.length;
                int i = 0;
                while (i < length) {
                    MediaFile mediaFile = params[i];
                    // Device copies are removed only when requested and present. The outcome of
                    // deleteFromStorage is not checked, so the file is marked trashed either way.
                    if (this.alsoDeleteFromDevice && mediaFile.isOnDevice()) {
                        storageCleaner.deleteFromStorage(mediaFile);
                    }
                    // Every file is marked TRASHED with a pending Trash operation and counted in
                    // totalSize, whatever happened on the device.
                    mediaFile.fileState = FileState.TRASHED;
                    mediaFile.fileOperation = FileOperation.Trash;
                    this.totalSize += mediaFile.fileSize;
                    // The local temp download and thumbnail of each file are removed on both
                    // paths.
                    MediaDownloader.DownloadHelper.deleteTempFile(MediaDeleteHelper.this.activity, mediaFile);
                    thumbnailGenerator.deleteThumbnail(mediaFile);
                    arrayList.add(mediaFile);
                    i++;
                }
                // An empty input skips the database call; the result is then empty and
                // onPostExecute sends no broadcast.
                if (!arrayList.isEmpty()) {
                    FileSyncDatabase.getInstance(MediaDeleteHelper.this.activity).insertOrUpdateFiles(arrayList);
                }
                ensureMinimumDuration(currentTimeMillis);
                return arrayList;
            }
            // On the sync-cancel path, files become SYNC_CANCELLED with no pending operation,
            // nothing is removed from the device, and nothing is written to the database before
            // the server call.
            ThumbnailGenerator thumbnailGenerator2 = new ThumbnailGenerator(MediaDeleteHelper.this.activity);
            this.analyticsMap = UploadAnalytics.buildTotalsMapFromList(Arrays.asList(params));
            this.totalSize = 0;
            for (MediaFile mediaFile2 : params) {
                mediaFile2.fileState = FileState.SYNC_CANCELLED;
                mediaFile2.fileOperation = FileOperation.None;
                this.totalSize += mediaFile2.fileSize;
                MediaDownloader.DownloadHelper.deleteTempFile(MediaDeleteHelper.this.activity, mediaFile2);
                thumbnailGenerator2.deleteThumbnail(mediaFile2);
                arrayList.add(mediaFile2);
            }
            // deleteFilesOnServer filters this list in place and returns it, or null on failure,
            // so the result holds only files that had a server id.
            ArrayList<MediaFile> deleteFilesOnServer = MediaDeleteHelper.this.deleteFilesOnServer(arrayList);
            ensureMinimumDuration(currentTimeMillis);
            return deleteFilesOnServer;
        }

        @Override
        public void onPostExecute(ArrayList<MediaFile> arrayList) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // A cancelled sync reports back only through the callback, with the list, and only
            // when the server step returned a non-empty list; no analytics, broadcast or worker
            // follow.
            if (this.syncCancel) {
                if (arrayList != null && !arrayList.isEmpty() && this.callback != null) {
                    this.callback.onDeleted(this.action, arrayList);
                    return;
                }
                return;
            }
            // This is logged before the emptiness check, so an empty trash is still recorded.
            UiEventTracker.logEvent(MediaDeleteHelper.this.activity, null, UIEvent.ActionPerformed, this.action, MediaDeleteHelper.this.screen, this.analyticsMap, arrayList, MediaDeleteHelper.this.analyticSource);
            if (arrayList != null && !arrayList.isEmpty()) {
                // Cloud trash work is scheduled only when at least one file was marked.
                CloudTrashWorker.schedule();
                if (this.callback != null) {
                    this.callback.onDeleted(this.action, null);
                }
                Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
                intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
                intent.putParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", arrayList);
                intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncSizeInBytes", this.totalSize);
                intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeleteUiEventAction", this.action);
                LocalBroadcastManager.getInstance(MediaDeleteHelper.this.activity).sendBroadcast(intent);
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so no callback or
         * broadcast is made.
         */
        @Override
        public void onCancelled() {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            // The dialog is always created, but it is shown only if showProgress is set and the
            // activity is not finishing. setCancelable(false) keeps the user from closing it while
            // work runs.
            this.progressDialog = new CustomProgressDialog(MediaDeleteHelper.this.activity, com.renratro.android.mediabackup.vault.R.string.multi_select_deleting, false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setIndeterminate(true);
            if (!MediaDeleteHelper.this.activity.isFinishing() && MediaDeleteHelper.this.showProgress) {
                this.progressDialog.show();
            }
        }
    }

    /**
     * screen and analyticSource label every analytics event logged by this helper and its tasks.
     */
    public MediaDeleteHelper(@NonNull Activity activity, boolean showProgress, UIEventScreen screen, String analyticSource) {
        this.activity = activity;
        this.screen = screen;
        this.showProgress = showProgress;
        this.analyticSource = analyticSource;
    }

    /**
     * Asks for confirmation before removing files from both device and cloud. More than one file
     * gets the multi-item texts, and exactly one gets a title naming a photo or video; an empty
     * list leaves the title and message unset. Confirming logs the button press and calls
     * trashFiles with fromDevice true.
     */
    public final void showDeleteForeverDialog(List<MediaFile> files, @Nullable DeleteConfirmDialog.DeleteCallback callback) {
        DialogContent content = new DialogContent();
        content.iconResId = R.drawable.ic_popup_trash;
        int size = files.size();
        if (size > 1) {
            content.title = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.multi_delete_forever_title);
            Object[] formatArgs = new Object[1];
            formatArgs[0] = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.app_name);
            content.message = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.multi_delete_forever_message, formatArgs);
        } else if (size == 1) {
            Object[] formatArgs = new Object[1];
            formatArgs[0] = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.app_name);
            content.message = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_forever_message, formatArgs);
            content.title = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_forever_title, files.get(0).isPhoto() ? this.activity.getString(com.renratro.android.mediabackup.vault.R.string.photo) : this.activity.getString(com.renratro.android.mediabackup.vault.R.string.video));
        }
        content.rightButtonText = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_forever_right_button);
        content.leftButtonText = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_forever_left_button);
        final HashMap hashMap = new HashMap();
        if (this.analyticSource != null) {
            hashMap.put("source", this.analyticSource);
        }
        new ErrorDialog(this.activity, new ErrorDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                UiEventTracker.logButtonPressedWithMap(MediaDeleteHelper.this.activity, UIView.DeviceAndCloudTrash, null, hashMap);
                trashFiles(files, true, UIEventAction.DeviceAndCloudTrash, false, callback);
            }
        }, content).show();
    }

    /**
     * Warns that files are not backed up before running the given delete action. The title depends
     * on the count, and the message on the action: CloudTrash and DeviceDelete have their own
     * texts, and any other action keeps the both-places text. Showing, cancelling and confirming
     * are each logged; on confirm the runnable runs before the log.
     */
    public final void showNotBackedUpDialog(final List<MediaFile> files, @NonNull final UIEventAction action, @NonNull final Runnable runnable) {
        DialogContent content = new DialogContent();
        content.iconResId = R.drawable.ic_popup_trash;
        if (files.size() > 1) {
            content.title = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_title_multi);
            content.message = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_message_both_multi);
            if (action == UIEventAction.CloudTrash) {
                content.message = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_message_cloud_multi);
            } else if (action == UIEventAction.DeviceDelete) {
                content.message = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_message_device_multi);
            }
        } else {
            content.message = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_message_both_single);
            content.title = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_title_single, files.get(0).isPhoto() ? this.activity.getString(com.renratro.android.mediabackup.vault.R.string.photo) : this.activity.getString(com.renratro.android.mediabackup.vault.R.string.video));
            if (action == UIEventAction.CloudTrash) {
                content.message = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_message_cloud_single);
            } else if (action == UIEventAction.DeviceDelete) {
                content.message = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_message_device_single);
            }
        }
        content.rightButtonText = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_not_backed_up_right_button);
        content.leftButtonText = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_forever_left_button);
        // Built once, so the cancel and confirm logs share the same totals.
        final HashMap buildTotalsMapFromList = UploadAnalytics.buildTotalsMapFromList(files);
        UiEventTracker.logEvent(this.activity, UIView.ItemsNotBackedUpDelete, UIEvent.DialogShown, null, this.screen, null, null, this.analyticSource);
        new ErrorDialog(this.activity, new ErrorDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                UiEventTracker.logEvent(MediaDeleteHelper.this.activity, null, UIEvent.ActionPerformed, UIEventAction.DeleteAnywaysCancel, MediaDeleteHelper.this.screen, buildTotalsMapFromList, null, MediaDeleteHelper.this.analyticSource);
            }

            @Override
            public void onConfirm() {
                runnable.run();
                UiEventTracker.logEvent(MediaDeleteHelper.this.activity, null, UIEvent.ActionPerformed, UIEventAction.DeleteAnyways, MediaDeleteHelper.this.screen, buildTotalsMapFromList, null, MediaDeleteHelper.this.analyticSource);
            }
        }, content).show();
    }

    /**
     * Starts trashing. With fromDevice, a targetsAtLeastR target and a PermissionActivity, a
     * MediaDeleteLauncher task runs on EXECUTOR and starts the trash task when its callback
     * reports granted. In parallel, a pool thread waits for that task's result, and if the list is
     * empty or get throws, it starts a trash task with fromDevice false. Every other case starts
     * the trash task directly.
     */
    public final void trashFiles(List<MediaFile> files, boolean fromDevice, UIEventAction action, boolean syncCancel, @Nullable DeleteConfirmDialog.DeleteCallback callback) {
        if (fromDevice && PermissionCheck.targetsAtLeastR(this.activity) && this.activity instanceof PermissionActivity) {
            AsyncTask task = MediaDeleteLauncher.newDeleteTask(this.activity, deletionOk -> startTrashTaskIfGranted(files, fromDevice, action, syncCancel, callback, deletionOk));
            task.executeOnExecutor(EXECUTOR, files.toArray(new MediaFile[0]));
            // get blocks, so the wait runs on the shared AsyncTask pool instead of the calling
            // thread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                // The list starts empty, so a failed get also reaches the fallback below.
                List result = new ArrayList<>(0);
                try {
                    // Blocks this pool thread until the launcher task's background work returns.
                    result = (List) task.get();
                } catch (Exception e) {
                    this.logger.error("Exception while trashing files", e);
                }
                if (result.isEmpty()) {
                    // AsyncTask must be started on the main thread, hence runOnUiThread; with
                    // fromDevice false, this fallback trashes on the cloud only.
                    this.activity.runOnUiThread(() -> startTrashTask(files, false, action, syncCancel, callback));
                }
            });
            return;
        }
        startTrashTask(files, fromDevice, action, syncCancel, callback);
    }

    public final void startTrashTask(List<MediaFile> list, boolean fromDevice, UIEventAction uIEventAction, boolean syncCancel, @Nullable DeleteConfirmDialog.DeleteCallback deleteCallback) {
        TrashTask trashTask = new TrashTask(deleteCallback, uIEventAction, syncCancel);
        // From targetsAtLeastR on, TrashTask never calls StorageCleaner, so fromDevice alone does
        // not remove device files there.
        trashTask.alsoDeleteFromDevice = fromDevice && !PermissionCheck.targetsAtLeastR(this.activity);
        trashTask.executeOnExecutor(EXECUTOR, list.toArray(new MediaFile[list.size()]));
    }

    /**
     * Callback target for the launcher in trashFiles; a denied request ends the flow with no task,
     * callback or broadcast.
     */
    public final void startTrashTaskIfGranted(List list, boolean fromDevice, UIEventAction uIEventAction, boolean syncCancel, @Nullable DeleteConfirmDialog.DeleteCallback deleteCallback, boolean granted) {
        if (granted) {
            startTrashTask(list, fromDevice, uIEventAction, syncCancel, deleteCallback);
        }
    }

    /**
     * The same gate for deleteFromDevice: only a grant starts DeviceDeleteTask.
     */
    public final void startDeviceDeleteIfGranted(List list, @Nullable DeleteConfirmDialog.DeleteCallback deleteCallback, boolean granted) {
        if (granted) {
            startDeviceDeleteTask(list, deleteCallback);
        }
    }

    /**
     * Confirm action of the not-backed-up warning for the cloud choice; it trashes without device
     * removal, as the unwarned path does.
     */
    public final void trashFromCloudAnyway(List list, @Nullable DeleteConfirmDialog.DeleteCallback deleteCallback) {
        trashFiles(list, false, UIEventAction.CloudTrash, false, deleteCallback);
    }

    /**
     * Confirm action for the device choice; it goes straight to deleteFromDevice.
     */
    public final void deleteFromDeviceAnyway(List list, @Nullable DeleteConfirmDialog.DeleteCallback deleteCallback) {
        deleteFromDevice(list, deleteCallback);
    }

    /**
     * Confirm action for the both choice; unlike the unwarned path, it skips
     * showDeleteForeverDialog, so the user confirms only once.
     */
    public final void trashEverywhereAnyway(List list, @Nullable DeleteConfirmDialog.DeleteCallback deleteCallback) {
        trashFiles(list, true, UIEventAction.DeviceAndCloudTrash, false, deleteCallback);
    }

    // Files without a server id were never uploaded, so only the rest is deleted on the server.
    public final ArrayList<MediaFile> deleteFilesOnServer(ArrayList<MediaFile> arrayList) {
        // Totals are taken before filtering, so analytics count every file, including
        // never-uploaded ones.
        HashMap<String, String> buildTotalsMapFromList = UploadAnalytics.buildTotalsMapFromList(arrayList);
        try {
            // This filters the caller's list in place, and TrashTask returns this same list as its
            // result.
            arrayList.removeIf(mediaFile -> hasNoFileId(mediaFile));
            // When no file was uploaded, no request is made and the call still counts as a
            // success.
            if (!arrayList.isEmpty()) {
                new MediaFileSyncClient(this.activity).deleteFiles(arrayList);
            }
            AnalyticsTracker2.trackEvent(this.activity, AnalyticEvent.SuccessCancel, buildTotalsMapFromList);
            return arrayList;
        } catch (Exception e) {
            this.logger.warn("Exception while deleting files On server" + e);
            // -1 marks a failure that carries no HTTP status; HttpStatusException supplies the
            // real code.
            int i = -1;
            if (e instanceof HttpStatusException) {
                i = ((HttpStatusException) e).getStatus();
            }
            buildTotalsMapFromList.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(i));
            buildTotalsMapFromList.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            AnalyticsTracker2.trackEvent(this.activity, AnalyticEvent.FailCancel, buildTotalsMapFromList);
            // null makes TrashTask.onPostExecute skip the callback.
            return null;
        }
    }

    /**
     * Without targetsAtLeastR or a PermissionActivity, the device task starts directly; otherwise
     * the MediaDeleteLauncher task runs first, and only a grant starts the device task.
     */
    public final void deleteFromDevice(List<MediaFile> list, @Nullable DeleteConfirmDialog.DeleteCallback deleteCallback) {
        if (!PermissionCheck.targetsAtLeastR(this.activity) || !(this.activity instanceof PermissionActivity)) {
            startDeviceDeleteTask(list, deleteCallback);
        } else {
            MediaDeleteLauncher.newDeleteTask(this.activity, granted -> startDeviceDeleteIfGranted(list, deleteCallback, granted)).executeOnExecutor(EXECUTOR, list.toArray(new MediaFile[0]));
        }
    }

    public final void startDeviceDeleteTask(List<MediaFile> list, @Nullable DeleteConfirmDialog.DeleteCallback deleteCallback) {
        new DeviceDeleteTask(deleteCallback, UIEventAction.DeviceDelete).executeOnExecutor(EXECUTOR, list.toArray(new MediaFile[0]));
    }

    /**
     * Used to drop files that never received a server id before the server call.
     */
    public static boolean hasNoFileId(@NonNull MediaFile mediaFile) {
        return mediaFile.fileId == null;
    }

    /**
     * The clicked view is ignored; the parameter only fits the click-listener lambda.
     */
    public static void dismissDialog(BottomSheetDialog bottomSheetDialog, View view) {
        bottomSheetDialog.dismiss();
    }

    /**
     * A plain substring test on the path; a null path counts as not emulated, so that file cannot
     * enable the device option.
     */
    public final boolean isOnEmulatedStorage(@NonNull MediaFile mediaFile) {
        String path = mediaFile.path;
        return path != null && path.contains("emulated");
    }

    /**
     * Shows a bottom sheet of the delete choices that fit the files, or nothing when none fits.
     * The labels double as option ids: a choice comes back as its label string, and
     * onDeleteOptionSelected matches it against the three labels.
     */
    public void showDeleteOptions(List<MediaFile> files, @Nullable DeleteConfirmDialog.DeleteCallback callback) {
        ArrayList<String> arrayList = new ArrayList<>(2);
        String string = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_from_device);
        Object[] formatArgs = new Object[1];
        formatArgs[0] = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.app_name);
        String string2 = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_from_cloud, formatArgs);
        String string3 = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_from_both);
        boolean onDevice = false;
        boolean onCloud = false;
        boolean forUpload = false;
        // One pass sets three any-file flags and stops early once all three are true.
        for (MediaFile mediaFile : files) {
            // The device option is offered only for files that are on the device and on emulated
            // storage.
            if (!onDevice && mediaFile.isOnDevice() && isOnEmulatedStorage(mediaFile)) {
                onDevice = true;
            }
            if (!onCloud && mediaFile.isOnCloud()) {
                onCloud = true;
            }
            if (!forUpload && mediaFile.isForUpload()) {
                forUpload = true;
            }
            if (onCloud && onDevice && forUpload) {
                break;
            }
        }
        // Later flags overwrite the note and view, so the most specific case wins. Example: a file
        // on both device and cloud gives [device, cloud], then the both option is added and the
        // note and view become the both ones; a cloud-only file gives just [cloud] with the cloud
        // note.
        CharSequence charSequence = null;
        UIView uIView = null;
        if (onDevice) {
            arrayList.add(string);
            Object[] noteFormatArgs = new Object[1];
            noteFormatArgs[0] = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.app_name);
            charSequence = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_from_device_note, noteFormatArgs);
            uIView = UIView.DeviceDelete;
        }
        if (onCloud) {
            arrayList.add(string2);
            Object[] noteFormatArgs = new Object[1];
            noteFormatArgs[0] = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.app_name);
            charSequence = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_from_cloud_note, noteFormatArgs);
            uIView = UIView.CloudTrash;
        }
        if (arrayList.size() == 2) {
            arrayList.add(string3);
            charSequence = this.activity.getString(com.renratro.android.mediabackup.vault.R.string.delete_from_both_note);
            uIView = UIView.DeviceAndCloudTrash;
        }
        // When no option applies, no sheet is shown and the callback is not called.
        if (arrayList.isEmpty()) {
            return;
        }
        View contentView = this.activity.getLayoutInflater().inflate(R.layout.delete_options, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.delete_options_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this.activity);
        bottomSheetDialog.setContentView(contentView);
        // The behavior of the sheet's parent view is kept so that a selection can hide the sheet.
        final BottomSheetBehavior from = BottomSheetBehavior.from((View) contentView.getParent());
        ((TextView) contentView.findViewById(R.id.delete_note)).setText(charSequence);
        // forUpload is reassigned in the loop, so the lambda needs a final copy.
        final boolean notBackedUp = forUpload;
        recyclerView.setAdapter(new DeleteOptionsAdapter(arrayList, option -> onDeleteOptionSelected(from, string2, notBackedUp, files, callback, string, string3, option)));
        ((Button) contentView.findViewById(R.id.delete_cancel_button)).setOnClickListener(view -> dismissDialog(bottomSheetDialog, view));
        // Logged with the view of the most specific option offered.
        UiEventTracker.logEvent(this.activity, uIView, UIEvent.DialogShown, null, this.screen, null, null, this.analyticSource);
        bottomSheetDialog.show();
    }

    /**
     * Routes a choice by comparing it with the labels. If any file still awaits upload, each
     * choice first shows the not-backed-up warning and runs its Anyway method on confirm.
     * Otherwise the cloud choice trashes, the device choice deletes, and the both choice opens the
     * delete-forever dialog. A label that matches none does nothing beyond hiding the sheet.
     */
    public final void onDeleteOptionSelected(BottomSheetBehavior from, String cloudOption, boolean notBackedUp, List list, @Nullable DeleteConfirmDialog.DeleteCallback callback, String deviceOption, String bothOption, String option) {
        // hide the bottom sheet
        from.setState(5);
        if (option.equals(cloudOption)) {
            if (notBackedUp) {
                showNotBackedUpDialog(list, UIEventAction.CloudTrash, () -> trashFromCloudAnyway(list, callback));
            } else {
                trashFiles(list, false, UIEventAction.CloudTrash, false, callback);
            }
        } else if (option.equals(deviceOption)) {
            if (notBackedUp) {
                showNotBackedUpDialog(list, UIEventAction.DeviceDelete, () -> deleteFromDeviceAnyway(list, callback));
            } else {
                deleteFromDevice(list, callback);
            }
        } else if (option.equals(bothOption)) {
            if (notBackedUp) {
                showNotBackedUpDialog(list, UIEventAction.DeviceAndCloudTrash, () -> trashEverywhereAnyway(list, callback));
            } else {
                showDeleteForeverDialog(list, callback);
            }
        }
    }

    /**
     * trashFiles with fromDevice false goes straight to a TrashTask whose syncCancel path deletes
     * the uploaded files on the server and passes that list to the callback.
     */
    public void cancelSync(List<MediaFile> _files, @Nullable DeleteConfirmDialog.DeleteCallback _callback) {
        trashFiles(_files, false, UIEventAction.CloudTrash, true, _callback);
    }
}
