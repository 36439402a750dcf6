/*
 * Runs one command carried by a notification url as a WorkManager job. enqueueCommand, or
 * enqueueNotification, which uses the notification's own url, serializes the notification to JSON
 * with Gson and stores it with the url as input data. doWork takes the url's lowercased host as
 * the command name, rebuilds the notification from JSON, runs the matching action and may enqueue
 * a sync. It then logs an ActionInitiated event with the url's type and typeName query parameters.
 * The helper methods carry out the actions that touch settings, the explore cache, activities and
 * local broadcasts.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.service.SyncWorkSource;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.fullstory.FullStoryHelper;
import com.renratro.android.mediabackup.vault.model.SpecialOfferResponse;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AppLauncher;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.ExploreDatabase;
import com.renratro.android.obfuscated.ReportingEventsHelper;
import com.renratro.android.obfuscated.UiEventTracker;
import com.google.gson.Gson;

import java.io.IOException;

public class MixpanelCommandProcessorWorker extends AbstractWorker {

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Uri commandUri = Uri.parse(getInputData().getString(MixpanelCommandProcessorWorkerKey.URL_KEY));
        String command = (commandUri != null && commandUri.getHost() != null) ? commandUri.getHost().toLowerCase() : null;
        // Without a host there is nothing to dispatch, so the job fails before any analytics are
        // logged.
        if (command == null) {
            mLogger.debug("Command is null. Ignoring this one.");
            return Result.failure();
        }

        mLogger.debug("Processing command: " + command);
        String mixpanelNotificationJson = getInputData().getString("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification");
        // A missing notification payload also fails the job before any command runs.
        if (mixpanelNotificationJson == null) {
            return Result.failure();
        }

        MixpanelNotification mixpanelNotification = new Gson().fromJson(mixpanelNotificationJson, MixpanelNotification.class);
        // Set by the switch below and checked once after it, so each command only decides whether
        // a sync follows.
        boolean shouldStartSync = false;
        // waitSync is true only for startbackup and is passed as both flags to enqueueSync.
        boolean waitSync = false;

        // Matching is against the lowercased host, so every case label must be written in
        // lowercase.
        switch (command) {
            // Commands that start sync after processing
            case "startbackup": {
                waitSync = true;
                shouldStartSync = true;
                break;
            }

            // Commands that do not start sync after processing
            case "exitapp": {
                // A local broadcast, so only receivers registered in this process through
                // LocalBroadcastManager see it.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.activity.action.FinishMixpanelWebView"));
                break;
            }
            case "resetapp": {
                DeviceUtils.resetApp(getApplicationContext(), null);
                break;
            }
            case "openappstore": {
                AppLauncher.openAppStore(getApplicationContext(), getApplicationContext().getPackageName());
                break;
            }

            case "messageus": {
                AppUtils.runBackgroundTask(getApplicationContext());
                break;
            }
            case "sendreportingevents": {
                ReportingEventsHelper.sendReportingEvents(getApplicationContext());
                shouldStartSync = true;
                break;
            }
            case "updateprofiles": {
                // Sync starts only when updateUser returns true.
                shouldStartSync = FullStoryHelper.updateUser(getApplicationContext());
                break;
            }
            case "resetexplorecache": {
                resetExploreCache();
                break;
            }
            case "enablecellularbackup": {
                enableCellularBackup();
                break;
            }
            case "offerwebview": {
                // The whole command uri is passed because the offer address is one of its query
                // parameters.
                launchOfferWebView(commandUri);
                break;
            }
            case "callsupport": {
                openHomeApp();
                break;
            }

            case "joinmixpanelexperiments": {
                MixpanelIntentHelper.joinExperiments(getApplicationContext());
                shouldStartSync = true;
                break;
            }
            case "executemixpaneltweaks": {
                shouldStartSync = true;
                break;
            }

            // An unknown command is only logged; it still reaches the analytics call below and the
            // job still succeeds.
            default: {
                mLogger.debug("Command [" + command + "] is not supported. Ignoring this one.");
                break;
            }
        }

        if (shouldStartSync) {
            mLogger.debug("Starting sync after successful mixpanel command: " + command);
            // For example, "startbackup" passes true for both flags, while "sendreportingevents"
            // and "joinmixpanelexperiments" pass false for both.
            SyncWorker.enqueueSync(SyncWorkSource.PushNotification, waitSync, waitSync);
        }

        // report the initiated action to analytics
        UiEventTracker.logNotificationDetails(getApplicationContext(), UIView.ActionInitiated, mixpanelNotification.toAppNotification(),
            commandUri.getQueryParameter("type"), commandUri.getQueryParameter("typeName"), false);
        // Only a missing host or a missing notification payload fails; every other command, known
        // or not, returns success.
        return Result.success();
    }

    /**
     * The connection type is set to Any before requestSync is called, then the main activity is
     * asked to come forward.
     */
    public final void enableCellularBackup() {
        mLogger.debug("Enabling cellular backup and calling to start backup if there are pending items");
        SyncDeviceSetting.BackupConnectionType.setValue(getApplicationContext(), SyncConnectionType.Any);
        SyncWorker.requestSync(getApplicationContext(), true);

        Intent intent = new Intent("com.renratro.android.mediabackup.vault.activity.action.NavigateToMainActivity");
        // A local broadcast, so only receivers registered in this process through
        // LocalBroadcastManager get the navigation request.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @WorkerThread
    public final void launchOfferWebView(Uri commandUri) {
        String urlStr = commandUri.getQueryParameter("url");
        if (urlStr == null) {
            // no offer url, invalid, ignore
            return;
        }

        // this is a blocking call that runs in work manager thread
        try {
            // If this throws IOException, the error is only logged and doWork still returns
            // success.
            Intent i = SpecialOfferResponse.getOfferLaunchIntent(urlStr, getApplicationContext(), null);
            // startActivity needs to run on UI thread
            new Handler(Looper.getMainLooper()).post(() -> startActivitySafely(i));
        } catch (IOException ioException) {
            mLogger.error("Failed to execute mixpanel command to launch web view", ioException);
        }
    }

    private void startActivitySafely(Intent intent) {
        String packageName = getApplicationContext().getPackageName();
        // The app's own package is opened first, and only then the offer intent is started.
        AppLauncher.openApp(getApplicationContext(), packageName);
        getApplicationContext().startActivity(intent);
    }

    public final void resetExploreCache() {
        ExploreDatabase.getInstance(getApplicationContext()).clearExplore();
        // The stored entries are cleared and the timestamp set to 0 before the broadcast goes out.
        UISetting.LastModifiedDateExploreServer.setValue(getApplicationContext(), 0l);

        // update explore fragment UI
        Intent intent = new Intent("com.renratro.android.mediabackup.vault.fragment.action.ExploreCacheReset");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public final void openHomeApp() {
        // Opens the package named by the home_app_package_name resource, not this app's own
        // package.
        AppLauncher.openApp(getApplicationContext(), getApplicationContext().getString(R.string.home_app_package_name));
    }

    public MixpanelCommandProcessorWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * The notification goes in as JSON and the url as a separate value, under the same keys doWork
     * reads; ExistingWorkPolicy.REPLACE makes a pending job with the same unique name give way to
     * this one.
     */
    public static void enqueueCommand(@NonNull MixpanelNotification mixpanelNotification, @NonNull String url) {
        String jsonString = new Gson().toJson(mixpanelNotification);
        Data.Builder inputData = new Data.Builder();
        inputData.putString("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification", jsonString);
        inputData.putString(MixpanelCommandProcessorWorkerKey.URL_KEY, url);

        // command processor worker
        enqueueUnique(MixpanelCommandProcessorWorker.class, null, inputData.build(), Tag.Misc, ExistingWorkPolicy.REPLACE);
    }

    public static void enqueueNotification(@NonNull MixpanelNotification notification) {
        // The notification's own url becomes the command uri whose host doWork dispatches on.
        enqueueCommand(notification, notification.url);
    }

    /**
     * URL_KEY is the one input-data key that enqueueCommand writes and doWork reads for the
     * command url.
     */
    private static class MixpanelCommandProcessorWorkerKey {
        private static final String URL_KEY = "com.renratro.android.mediabackup.vault.mixpanel.MixpanelCommandProcessorWorker.key.url";
    }
}
