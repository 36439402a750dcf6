/*
 * Schedules and runs face-tagging data sync, gated by the feature_face_tagging resource, which is
 * read once when the class loads. The three schedule methods differ only in the action they put
 * into the input data. Each run first sends the privacy state if it has not been marked as sent,
 * then either sends local changes or fetches face data, both only when the stored privacy state is
 * 1.
 */
package com.renratro.android.mediabackup.vault.woker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.FaceTaggingSync;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.ServiceLocator;

public class FaceTaggingDataWorker extends AbstractWorker {

    /**
     * Evaluated at class initialisation through ServiceLocator, so the "AppContext" entry must be
     * registered before this class is first used, and later resource changes are not seen.
     */
    public static final boolean featureEnabled = ResourceUtils.getBooleanResource((Context) ServiceLocator.getInstance().get("AppContext"), com.renratro.android.mediabackup.vault.att.R.bool.feature_face_tagging);

    public FaceTaggingDataWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public static void scheduleFetch() {
        if (!featureEnabled) return;
        // No input data is passed, so the action read in doWork is null and the run takes the
        // fetch branch.
        AbstractWorker.enqueueConnectedReplacing(FaceTaggingDataWorker.class, null, Tag.PreFetch);
    }

    public static void scheduleSendChanges() {
        if (!featureEnabled) return;
        Data inputData = new Data.Builder()
                .putString("FaceTaggingDataService.Action", "FaceTaggingDataService.Send_Changes")
                .build();
        AbstractWorker.enqueueConnectedReplacing(FaceTaggingDataWorker.class, inputData, Tag.PreFetch);
    }

    /**
     * Sync_Privacy has no branch of its own in runFetchAction; the privacy step runs for every
     * action, and this one then falls through to the fetch branch.
     */
    public static void scheduleSyncPrivacy() {
        if (!featureEnabled) return;
        Data inputData = new Data.Builder()
                .putString("FaceTaggingDataService.Action", "FaceTaggingDataService.Sync_Privacy")
                .build();
        AbstractWorker.enqueueConnectedReplacing(FaceTaggingDataWorker.class, inputData, Tag.PreFetch);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // Both helpers catch their own exceptions, so failure is returned only for exceptions
            // raised outside them.
            String logMsg = getInputData().getString("FaceTaggingDataService.Action");
            syncPrivacyState();
            runFetchAction(logMsg);
        } catch (Exception e) {
            mLogger.error("Exception while Fetching Facial Tags", e);
            return Result.failure();
        }
        return Result.success();
    }

    public final void runFetchAction(String action) {
        try {
            int privacyState = (Integer) UISetting.FaceTaggingPrivacyState.getValue(getApplicationContext());
            // Any state other than 1 skips both sending and fetching.
            if (privacyState != 1) return;
            if ("FaceTaggingDataService.Send_Changes".equals(action)) {
                FaceTaggingSync.sendChanges(getApplicationContext());
            } else {
                FaceTaggingSync.fetchFaceData(getApplicationContext());
            }
        } catch (Exception e) {
            mLogger.error("[Exception] Unable to pre-fetch face data ", e);
        }
    }

    public final void syncPrivacyState() {
        try {
            boolean faceTaggingPrivacySent = (Boolean) UISetting.FaceTaggingPrivacySent.getValue(getApplicationContext());
            // Once FaceTaggingPrivacySent is true the server call is skipped; this method only
            // reads that flag.
            if (faceTaggingPrivacySent) return;
            int privacyState = (Integer) UISetting.FaceTaggingPrivacyState.getValue(getApplicationContext());
            // State 1 reports the enabled state; any other value reports the disabled state.
            if (privacyState == 1) {
                FaceTaggingSync.syncPrivacyEnabled(getApplicationContext());
            } else {
                FaceTaggingSync.syncPrivacyDisabled(getApplicationContext());
            }
        } catch (Exception e) {
            mLogger.error("[Exception] Unable to sync face privacy state ", e);
        }
    }
}
