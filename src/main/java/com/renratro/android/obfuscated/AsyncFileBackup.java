/*
 * Uploads new media while the scan is still running: onNewFile saves files whose key is already in
 * queuedFileKeys as duplicates and buffers the rest, and each full buffer becomes an UploadTask on
 * one upload thread. After the scan, scanAndBackup submits what is left, and awaitUploads blocks
 * on every batch in submit order. The result then comes from the upload queue and the tracker. The
 * scanning flag marks a run in progress, and calls made while it is set go to the base class.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AsyncFileBackup extends ForegroundSyncBackup {
    /**
     * Returns any exception from postBatch as the task's value instead of throwing it, so
     * awaitUploads gets the original exception from get rather than an ExecutionException.
     */
    public class UploadTask implements Callable<Exception> {
        public final List<MediaFile> files;

        public UploadTask(List<MediaFile> files) {
            this.files = files;
        }

        @Override
        public Exception call() throws Exception {
            try {
                postBatch(files);
                return null;
            } catch (Exception e) {
                return e;
            }
        }
    }

    public final List<MediaFile> pendingFiles2 = new ArrayList<>(batchSize);
    public final List<Future<Exception>> uploadFutures = new ArrayList<>(600 / batchSize);
    /**
     * One thread, so batches post one at a time in submit order.
     */
    public final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because the upload thread reads it when a retried batch calls back into
     * scanAndBackup.
     */
    public volatile boolean scanning;
    // called for each scanned file; duplicates are saved to the DB, new files are batched for upload
    public final MediaScanner.ScanListener duplicateListener = this::onNewFile;

    public AsyncFileBackup(Context context, MediaFileSyncClient fileSyncClient, SyncCallback syncCallback) {
        super(context, fileSyncClient, syncCallback);
    }

    @Override
    public boolean scanAndBackup(List<MediaType> mediaTypes, @Nullable List<MediaFile> activeFiles,
                              long startTime) throws IOException, GeneralSecurityException, CancellationException {
        // A batch retried after a 507 comes back here from the upload thread: it is posted there and
        // then, as the base class does, because awaitUploads would wait for the very upload that retries.
        if (scanning) {
            return super.scanAndBackup(mediaTypes, activeFiles, startTime);
        }
        scanning = true;
        // Saved so the finally block can restore the setting however the run ends; the setting
        // holds 130 only while the run lasts.
        int syncValueReset = (Integer) SyncSetting.LatestSyncStartRequestResult.getValue(context);
        logger.d("Performing first backup with async POST mechanism..");
        try {
            resetFileLists();
            SyncSetting.LatestSyncStartRequestResult.setValue(context, 130);
            Intent syncUpdateIntent = new Intent("com.renratro.android.home.intent.sync.action.SyncStartRequested");
            LocalBroadcastManager.getInstance(context).sendBroadcast(syncUpdateIntent);
            long scanStart = System.currentTimeMillis();
            // The scan reports each file to onNewFile, so full batches can start uploading before
            // scanMediaTypes returns.
            trashTracker.scanMediaTypes(mediaTypes, true, duplicateListener);
            pendingFiles = trashTracker.getNewFiles();
            long scanEnd = System.currentTimeMillis();
            onScanBeforeUploadDone(scanEnd - scanStart, pendingFiles);
            // When the scan batched nothing, the buffer is filled with the tracker's whole new-file list
            // (files batched during the scan are not posted again).
            if (pendingFiles2.isEmpty() && uploadFutures.isEmpty()) {
                pendingFiles2.addAll(pendingFiles);
            }
            if (!pendingFiles2.isEmpty()) {
                uploadFutures.add(uploadExecutor.submit(new UploadTask(pendingFiles2)));
            }
            // A false wait means an interrupt or execution error; IOExceptions from a batch
            // propagate instead.
            if (!awaitUploads()) {
                return false;
            }
            if (!uploadQueue.hasQueuedFiles()) {
                return false;
            }
            final boolean hasFileIds = MediaScanner.hasFileIds();
            // Reached only when the upload queue still has files; true only when
            // MediaScanner.hasFileIds is false and the tracker still lists new files, e.g. two
            // files left without file ids gives true.
            return !hasFileIds && trashTracker.getNewFiles().size() > 0;
        } finally {
            SyncSetting.LatestSyncStartRequestResult.setValue(context, syncValueReset);
            // Stops the executor even when an exception ended the run before awaitUploads was
            // reached.
            shutdownExecutor();
            scanning = false;
        }
    }
    public final void onNewFile(MediaFile file) {
        String key = MediaFileSyncHelper.buildFingerprintKey(file);
        // A false from add means the key is already queued: the file is flagged, saved to the
        // database and announced by a SyncItemUpdated broadcast carrying it, and it is not
        // batched.
        if (!queuedFileKeys.add(key)) {
            file.setAsDuplicate();
            FileSyncDatabase.getInstance(context).insertOrUpdateFile(file);
            logger.d(String.format("File [%s] is a duplicate. Saving a copy in the DB", file.path));
            Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", file);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return;
        }
        pendingFiles2.add(file);
        if (pendingFiles2.size() % batchSize == 0) {
            // A copy is submitted because the buffer is cleared and refilled while the upload
            // thread reads the batch; with batchSize 50, the 50th new file sends files 1 to 50.
            uploadFutures.add(uploadExecutor.submit(new UploadTask(new ArrayList<>(pendingFiles2))));
            pendingFiles2.clear();
        } else if (useLargeBatches && (pendingFiles2.size() % 2 == 0)) {
            uploadFutures.add(uploadExecutor.submit(new UploadTask(new ArrayList<>(pendingFiles2))));
            pendingFiles2.clear();
            useLargeBatches = false;
        }
    }

    /**
     * shutdownNow interrupts a running batch and drops unstarted ones; the wait is capped at 15
     * seconds, and an interrupt is logged, not rethrown.
     */
    public final void shutdownExecutor() {
        try {
            if (!uploadExecutor.isTerminated()) {
                uploadExecutor.shutdownNow();
                uploadExecutor.awaitTermination(15, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e1) {
            logger.s("InterruptedException while completing async post of " +
                "new files. ", e1);
        }
    }
    /**
     * Waits on futures in submit order, and the first failed batch ends the wait. Interrupt and
     * execution errors are logged and end the wait with false. Other exceptions are wrapped as IOException.
     */
    public final boolean awaitUploads() throws IOException {
        try {
            for (Future<Exception> uploadFuture : uploadFutures) {
                try {
                    Exception error = uploadFuture.get();
                    if (error != null) {
                        // Rethrowing the task's returned exception routes it through the catch
                        // clauses below.
                        throw error;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    logger.s(
                        "[InterruptedException | ExecutionException] while completing " +
                            "operation. ", e);
                    return false;
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    logger.e(
                        "Uncaught exception thrown while performing async post." +
                            " Wrapping this " +
                            "as an IOException",
                        e);
                    throw new IOException(e);
                }
            }
            return true;
        } finally {
            // Runs however the wait ends: skipped files are reported, and if a failed batch ended
            // the wait early, unstarted batches are dropped.
            if (restrictedFiles.size() > 0) {
                UploadAnalytics.sendFilesSkipped(context, restrictedFiles);
            }
            shutdownExecutor();
        }
    }
}
