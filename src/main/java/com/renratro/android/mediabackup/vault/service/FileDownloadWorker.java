/*
 * Runs the pending cloud downloads as a unique background job and reports the outcome to the UI
 * through local broadcasts: cancelled, success or failed. The static downloadInProgress flag lets
 * other code in the process ask whether a run is active; doWork sets it before reading the queue,
 * and the finally block clears it and resets the restorer's state. Cancellation is checked before
 * starting and caught as FileDownloadCancelException during the restore. Every outcome returns
 * success, so WorkManager never retries a run.
 */
package com.renratro.android.mediabackup.vault.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkerParameters;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.sync.exception.DeviceStorageExceededException;
import com.renratro.android.home.sync.exception.FileDownloadCancelException;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.obfuscated.DownloadCancelController;
import com.renratro.android.obfuscated.DownloadQueue;
import com.renratro.android.obfuscated.FileSyncRestorer;
import com.renratro.android.obfuscated.SyncStatusHelper;
import com.renratro.android.obfuscated.UiEventTracker;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileDownloadWorker extends AbstractWorker {
    /**
     * Set for the length of doWork and cleared at the end of every run.
     */
    public static final AtomicBoolean downloadInProgress = new AtomicBoolean(false);
    /**
     * Created per worker instance with false as its second argument; its state is reset after
     * every run.
     */
    public final FileSyncRestorer cloudDownloader;

    @SuppressWarnings({"unused", "WeakerAccess"})
    public FileDownloadWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
        cloudDownloader = new FileSyncRestorer(appContext, false);
    }

    /**
     * With APPEND_OR_REPLACE, WorkManager queues the new run after existing unique work of the
     * same name, or replaces that chain if it failed or was cancelled.
     */
    public static void enqueueDownload() {
        enqueueUnique(
                FileDownloadWorker.class,
                null,
                null,
                Tag.UserInitiated,
                ExistingWorkPolicy.APPEND_OR_REPLACE
        );
    }

    public static boolean isDownloadRunning() {
        return downloadInProgress.get();
    }

    @NonNull
    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        downloadInProgress.set(true);

        // The queue is read once; the same list is marked complete on cancel and logged on
        // failure.
        List<MediaFile> filesToDownload = new DownloadQueue(ctx).getPendingFiles();

        try {
            // A cancel requested before the run marks every pending file complete without
            // downloading anything.
            if (DownloadCancelController.getInstance().isCancelled()) {
                SyncStatusHelper.markAllComplete(ctx, filesToDownload);
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadCancelled"));
                return Result.success();
            }

            cloudDownloader.restoreFiles(filesToDownload);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadSuccess"));
        } catch (FileDownloadCancelException e) {
            // A cancel during the restore takes the same path as an early cancel; this catch must
            // stay above the general Exception catch.
            SyncStatusHelper.markAllComplete(ctx, filesToDownload);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadCancelled"));
        } catch (Exception e) {
            mLogger.e("Failed to download Media from cloud", e);

            HashMap<String, String> map = new HashMap<>(2);
            // Stays -1 when the failure carries no HTTP status; an HttpStatusException with status
            // 404 logs "404" instead.
            int statusCode = -1;
            if (e instanceof HttpStatusException) {
                statusCode = ((HttpStatusException) e).getStatus();
            }
            map.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(statusCode));
            map.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            UiEventTracker.logDownloadFail(ctx, filesToDownload, map);
            Intent messageIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadFailed");
            // A storage-exceeded failure adds a true extra to the failure broadcast.
            if (e instanceof DeviceStorageExceededException) {
                messageIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CloudDownloadDeviceStorageExceeded", true);
            }
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(messageIntent);
        } finally {
            // Runs on every exit path, including the early cancel return.
            cloudDownloader.getState().reset();
            downloadInProgress.set(false);
        }
        return Result.success();
    }
}
