/*
 * Fetches account option ids and state from the server through VaultApiClient; scheduling passes
 * no input data and uses the Misc tag.
 */
package com.renratro.android.mediabackup.vault.woker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;

public class GetAccountOptionsJobWorker extends AbstractWorker {

    public GetAccountOptionsJobWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public static void scheduleAccountOptions() {
        AbstractWorker.enqueueConnectedReplacing(GetAccountOptionsJobWorker.class, null, Tag.Misc);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // The returned value is discarded; any exception, network or otherwise, ends the run
            // in failure without retry.
            new VaultApiClient(getApplicationContext()).getAccountOptionsIdsAndState();
        } catch (Exception e) {
            mLogger.error("[Exception] Unable to get UniversalId from AccountOptions ", e);
            return Result.failure();
        }
        return Result.success();
    }
}
