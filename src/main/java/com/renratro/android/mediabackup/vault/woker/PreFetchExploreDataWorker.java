/*
 * Pre-fetches explore data by pulling it from the server and then loading it from the database. On
 * success it posts a reset of ExploreManager's changed state to the main thread. Any exception
 * skips the reset and fails the work without retry.
 */
package com.renratro.android.mediabackup.vault.woker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.obfuscated.ExploreManager;
import com.renratro.android.obfuscated.ExploreSync;

public class PreFetchExploreDataWorker extends AbstractWorker {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public PreFetchExploreDataWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public static void schedule() {
        AbstractWorker.enqueueConnectedReplacing(PreFetchExploreDataWorker.class, null, Tag.PreFetch);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            ExploreSync.fetchFromServer(getApplicationContext());
            // The load only runs if the server fetch returned without throwing.
            ExploreSync.loadFromDatabase(getApplicationContext());
        } catch (Exception e) {
            mLogger.error("[Exception] Unable to pre-fetch explore data ", e);
            return Result.failure();
        }
        // Posted to the main looper, so resetChanged runs on the UI thread, not on the worker
        // thread.
        handler.post(PreFetchExploreDataWorker::refreshExploreData);
        return Result.success();
    }

    public static void refreshExploreData() {
        ExploreManager.getInstance().resetChanged();
    }
}
