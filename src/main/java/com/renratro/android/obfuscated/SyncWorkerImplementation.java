/*
 * Carries out one sync run for the background worker and decides how WorkManager treats it.
 * runSync asks SyncStarter whether the run may start, resets the shared SyncState and builds a
 * SyncMediaTask from the photo and video backup settings. It keeps that task in the volatile task
 * field so that onStopped, on another thread, can cancel it. Each exception type maps to a
 * SyncResult and to success, retry or failure. The finally block stores that result and broadcasts
 * the end of the run. init must run before any method that uses the context.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncDirection;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.exception.CloudStorageExceededException;
import com.renratro.android.home.sync.exception.DeviceStorageExceededException;
import com.renratro.android.home.sync.exception.SyncCancelledException;
import com.renratro.android.home.sync.service.SyncWorkSource;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

/**
 * What a SyncWorker run does: checks the start constraints (SyncStarter), runs the media backup
 * (SyncMediaTask: list, scan, POST, upload), records the outcome in SyncSetting.LastSyncResult and
 * broadcasts start, completion or cancellation. Registered as bean
 * BeanKey.SYNC_WORKER_IMPLEMENTATION.
 */
public class SyncWorkerImplementation {
    public final Logger logger = LoggerFactory.getLogger(SyncWorkerImplementation.class);
    public Context context;
    /**
     * Non-null only while startSync runs, and cleared in finally. It is volatile so the thread
     * calling onStopped sees the current task or null.
     */
    public volatile SyncMediaTask task;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public ListenableWorker.Result runSync(SyncCallback callback, Data data) {
        String source = data.getString("com.renratro.android.home.intent.sync.extra.Source");
        // A run counts as scheduled unless its source is Start or ForceSync is set, and a missing
        // source is not Start. Example: source null and no ForceSync gives scheduled true, which
        // is passed to SyncStarter.
        boolean scheduled = !SyncWorkSource.Start.name().equals(source)
                && !data.getBoolean("com.renratro.android.home.intent.sync.extra.ForceSync", false);
        // Unmet constraints still report success, so WorkManager does not retry. Nothing is
        // broadcast, and LastSyncResult keeps its old value.
        if (!new SyncStarter(scheduled).tryStartSync()) {
            logger.d("[SYNC] Constraints not met, sync not started. Source: " + source);
            return ListenableWorker.Result.success();
        }

        // The shared cancel flag is cleared before the transfer, so a flag still set from earlier
        // cannot stop this run at once.
        SyncState.getInstance().setCancelled(false);
        SyncState.getInstance().setTimestamp(System.currentTimeMillis());
        broadcast("com.renratro.android.home.intent.sync.action.SyncServiceStarted");

        // The photo and video backup settings are combined into the flags the media task is built
        // with.
        int flags = BitFlags.combineFlags((Boolean) SyncDeviceSetting.BackupPhotosEnabled.getValue(context),
                (Boolean) SyncDeviceSetting.BackupVideosEnabled.getValue(context));
        SyncMediaTask mediaTask = new SyncMediaTask(flags, callback);
        // Published before startSync so that a stop during the transfer finds the task.
        task = mediaTask;
        // Starts as Success and only the catch blocks change it, so a normal return records
        // Success.
        SyncResult result = SyncResult.Success;
        try {
            mediaTask.startSync(context, SyncDirection.Backup);
            return ListenableWorker.Result.success();
        } catch (SyncCancelledException e) {
            // A user stop, full cloud storage and full device storage all end as success, so no
            // retry is scheduled; the stored result tells them apart.
            logger.d("[SYNC] Sync cancelled: " + e.getMessage());
            result = SyncResult.UserStopped;
            return ListenableWorker.Result.success();
        } catch (CloudStorageExceededException e) {
            result = SyncResult.CloudStorageExceeded;
            return ListenableWorker.Result.success();
        } catch (DeviceStorageExceededException e) {
            result = SyncResult.DeviceStorageExceeded;
            return ListenableWorker.Result.success();
        } catch (UnknownHostException e) {
            // UnknownHostException extends IOException, so this handler has to stay above the
            // IOException one to be reached. Both network cases ask WorkManager to retry.
            logger.warn("[SYNC] Host unreachable", e);
            result = SyncResult.UnknownHost;
            return ListenableWorker.Result.retry();
        } catch (IOException e) {
            logger.warn("[SYNC] Network error during sync", e);
            result = SyncResult.NetworkError;
            return ListenableWorker.Result.retry();
        } catch (GeneralSecurityException | RuntimeException e) {
            // Security errors and unchecked exceptions end as failure, so WorkManager does not
            // retry. Errors are not caught and pass on, but finally still runs.
            logger.error("[SYNC] Sync failed", e);
            result = SyncResult.SyncException;
            return ListenableWorker.Result.failure();
        } finally {
            // Runs on every exit, including the returns inside try and catch. It drops the task,
            // clears the cancel flag for the cloud work after it, saves the result and sends one
            // end broadcast.
            task = null;
            SyncState.getInstance().setCancelled(false);
            SyncSetting.LastSyncResult.setValue(context, result);
            // Only UserStopped sends the cancelled action; every other result, failures included,
            // sends completed.
            broadcast(result == SyncResult.UserStopped
                    ? "com.renratro.android.home.intent.sync.action.SyncServiceCancelled"
                    : "com.renratro.android.home.intent.sync.action.SyncServiceCompleted");
        }
    }

    /**
     * Stops a running backup: the cancel flag ends the transfer loops, then the media task's own
     * cancel step runs. A stop after the run has ended (SyncWorker cancels its own finished work)
     * leaves the flag clear, as runSync left it, for the cloud listings and downloads after it.
     */
    public void onStopped(boolean runaway) {
        logger.d("[SYNC] Sync stopped, runaway: " + runaway);
        // Read once into a local, so the null check and the cancel use the same task even if
        // runSync clears the field meanwhile.
        SyncMediaTask running = task;
        if (running != null) {
            // The shared flag is set first, so the transfer loops see it whatever cancelSync then
            // does.
            SyncState.getInstance().setCancelled(true);
            try {
                running.cancelSync(context);
            } catch (SyncCancelledException e) {
                // cancelSync can report the stop by throwing SyncCancelledException. Here that is
                // the expected outcome, so it is only logged.
                logger.d("[SYNC] " + e.getMessage());
            }
        }
    }

    public SyncCallback createCallback(Class<?> callbackClass) {
        try {
            // The class needs a public constructor taking a Context, and any reflective failure
            // becomes an IllegalStateException. A class that is not a SyncCallback fails the cast
            // with ClassCastException instead.
            return (SyncCallback) callbackClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create sync callback " + callbackClass, e);
        }
    }

    public final void broadcast(String action) {
        // A local broadcast, so only receivers registered in this process get start, completion
        // and cancellation.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
