/*
 * Keeps profile properties up to date through two scheduling paths. scheduleOnce enqueues an
 * immediate one-time run. schedulePeriodic enqueues a run every 6 hours that needs a network
 * connection and charging. It does so only after device setup is complete, and only once, which
 * the MixpanelUpdateWorkerScheduled setting tracks. Each run reports success whatever the update
 * does.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkerParameters;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.mediabackup.vault.fullstory.FullStoryHelper;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.ServiceLocator;

import java.util.concurrent.TimeUnit;

/**
 * Job that refreshes the profile properties through FullStoryHelper.
 */
public class MixpanelProfileUpdateWorker extends AbstractWorker {

    public static final TimeUnit intervalUnit = TimeUnit.HOURS;

    public static void scheduleOnce() {
        enqueueOneTime(MixpanelProfileUpdateWorker.class, null, null, Tag.Misc);
    }

    /**
     * Being synchronized stops two callers from both reading the scheduled flag as false and
     * enqueuing the periodic work twice. The flag is set only after enqueuing, and nothing here
     * resets it.
     */
    public static synchronized void schedulePeriodic() {
        Context context = (Context)ServiceLocator.getInstance().get("AppContext");
        if ((Boolean) DeviceSetting.SetupCompleted.getValue(context)
            && !(Boolean) UISetting.MixpanelUpdateWorkerScheduled.getValue(context)) {
            Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build();
            // Six units of intervalUnit, so with HOURS this repeats about every 6 hours, subject
            // to the network and charging constraints.
            enqueuePeriodic(MixpanelProfileUpdateWorker.class,
                6L,
                intervalUnit,
                constraints,
                null,
                Tag.Misc);
            UISetting.MixpanelUpdateWorkerScheduled.setValue(context, true);
        }
    }

    public MixpanelProfileUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        FullStoryHelper.updateUser(getApplicationContext());
        return Result.success();
    }
}
