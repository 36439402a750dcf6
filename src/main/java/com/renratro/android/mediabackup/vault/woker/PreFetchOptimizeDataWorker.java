/*
 * Updates the optimize storage data and refreshes the optimize images in the background, then on
 * success posts a refresh of OptimizeStorageCache to the main thread. Either call throwing ends
 * the run in failure, with no retry and no cache refresh.
 */
package com.renratro.android.mediabackup.vault.woker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.obfuscated.OptimizeStorageManager;

public class PreFetchOptimizeDataWorker extends AbstractWorker {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public PreFetchOptimizeDataWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public static void schedule() {
        AbstractWorker.enqueueConnectedReplacing(PreFetchOptimizeDataWorker.class, null, Tag.PreFetch);
    }

    /**
     * Called only through the handler post in doWork, so the cache refresh happens on the main
     * thread.
     */
    private static void flushOptimizeCache() {
        OptimizeStorageCache.getInstance().refresh();
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            OptimizeStorageManager.updateOptimizeStorage(getApplicationContext(), false, null);
            // Runs only if the storage update returned normally.
            OptimizeStorageManager.refreshOptimizeImages(getApplicationContext());
        } catch (Exception e) {
            mLogger.error("[Exception] Unable to pre-fetch data ", e);
            return Result.failure();
        }
        handler.post(PreFetchOptimizeDataWorker::flushOptimizeCache);
        return Result.success();
    }
}
