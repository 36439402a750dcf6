/*
 * Deletes files in the background as a unique user-initiated job, then stores the caller's total
 * file size in the optimize-storage cache and broadcasts success. The static freeUpInProgress flag
 * is true while doWork runs and is cleared in finally, so isFreeUpRunning reflects only the active
 * run.
 */
package com.renratro.android.mediabackup.vault.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkerParameters;

import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.obfuscated.DeleteFilter;

import java.util.concurrent.atomic.AtomicBoolean;

public class FreeUpSpaceWorker extends AbstractWorker {
    private final static String FREE_UP_TOTAL_FILE_SIZE = "com.renratro.android.mediabackup.vault.service.extra.TotalFileSize";

    public final static AtomicBoolean freeUpInProgress = new AtomicBoolean(false);

    @SuppressWarnings({"unused", "WeakerAccess"})
    public FreeUpSpaceWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    public static void enqueueFreeUp(long totalFileSize) {
        enqueueUnique(
                FreeUpSpaceWorker.class,
                null,
                new Data.Builder()
                        .putLong(FREE_UP_TOTAL_FILE_SIZE, totalFileSize)
                        .build(),
                Tag.UserInitiated,
                ExistingWorkPolicy.APPEND_OR_REPLACE);
    }

    public static boolean isFreeUpRunning() {
        return freeUpInProgress.get();
    }

    @NonNull
    @Override
    public Result doWork() {
        freeUpInProgress.set(true);
        try {
            // If deletion throws, the size is not stored and no broadcast is sent; the flag is
            // still cleared, and the exception leaves doWork, so WorkManager marks the work
            // failed.
            new DeleteFilter(getApplicationContext()).deleteFiles();
            // Falls back to 0 when the input carries no size.
            long totalFileSize = getInputData().getLong(FREE_UP_TOTAL_FILE_SIZE, 0L);
            OptimizeStorageCache.getInstance().setTotalFileSize(totalFileSize);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.activity.action.FreeUpSpaceSuccess"));
        } finally {
            freeUpInProgress.set(false);
        }
        return Result.success();
    }
}
