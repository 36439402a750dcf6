/*
 * Sends a list of detected images to the vault API's keep-all call as a unique background job. The
 * list travels through the static pendingImages field rather than the work input, so
 * enqueueKeepAll sets it before queuing, and the worker sends whatever list is there when it runs.
 */
package com.renratro.android.mediabackup.vault.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkerParameters;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.obfuscated.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "ComparatorCombinators", "WeakerAccess"})
public class KeepAllImagesWorker extends AbstractWorker {
    // Shared across the process and never cleared here; a second enqueueKeepAll before the run
    // replaces the list, and the run sends the latest one.
    public static List<MediaFile> pendingImages;

    public KeepAllImagesWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Without network, or with a null or empty list, nothing is sent and the run still returns
        // success.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext()) && pendingImages != null && !pendingImages.isEmpty()) {
            try {
                VaultApiClient apiClient = new VaultApiClient(getApplicationContext());
                // Sends a copy, so later changes to the caller's list do not affect the request.
                apiClient.keepAllDetectedImages(new ArrayList<>(pendingImages));
            } catch (IOException e) {
                mLogger.s("IOException while performing keepAll", e);
            }
        }

        return Result.success();
    }

    public static void enqueueKeepAll(List<MediaFile> pendingList) {
        // set pending
        pendingImages = pendingList;

        // queue task
        enqueueUnique(
                KeepAllImagesWorker.class,
                null,
                null,
                Tag.UserInitiated,
                ExistingWorkPolicy.APPEND_OR_REPLACE);
    }
}
