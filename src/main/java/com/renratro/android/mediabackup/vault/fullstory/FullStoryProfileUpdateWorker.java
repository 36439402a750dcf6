/*
 * Keeps the FullStory user profile current by registering a periodic job after setup finishes,
 * with a persisted flag that stops it being registered again. Each run refreshes the profile only
 * while the feature_fullstory resource is on. enqueueWork requests a single run instead.
 */
package com.renratro.android.mediabackup.vault.fullstory;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkerParameters;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.ServiceLocator;

import java.util.concurrent.TimeUnit;

/**
 * This worker periodically updates the FullStory profile in the background.
 */
public class FullStoryProfileUpdateWorker extends AbstractWorker {
    public static final TimeUnit intervalUnit = TimeUnit.HOURS;

    public FullStoryProfileUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueueWork() {
        enqueueConnectedReplacing(FullStoryProfileUpdateWorker.class, null, AbstractWorker.Tag.Misc);
    }

    /**
     * Synchronized so that concurrent callers cannot both pass the flag check and enqueue twice.
     * The job runs every 6 hours, only on a connected network while charging. Before setup
     * completes this call does nothing, so it has to be called again later.
     */
    public static synchronized void scheduleProfileUpdate() {
        Context ctx = (Context) ServiceLocator.getInstance().get("AppContext");
        if ((Boolean) DeviceSetting.SetupCompleted.getValue(ctx) && !(Boolean) UISetting.FullStoryUpdateWorkerScheduled.getValue(ctx)) {
            AbstractWorker.enqueuePeriodic(FullStoryProfileUpdateWorker.class, 6L, intervalUnit,
                    new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresCharging(true)
                        .build(), null, AbstractWorker.Tag.Misc);

            // The flag is set after enqueueing; if it is ever cleared, the next call registers the
            // job again.
            UISetting.FullStoryUpdateWorkerScheduled.setValue(ctx, true);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // The feature switch is read on every run, so turning it off stops updates without
        // cancelling the job.
        if (ResourceUtils.getBooleanResource(getApplicationContext(), R.bool.feature_fullstory))
            FullStoryHelper.updateUser(getApplicationContext());
        return Result.success();
    }
}
