/*
 * Runs notification commands in the background through WorkManager. enqueueCommand serializes the
 * notification to JSON with Gson and queues it, together with the command URL, as unique work with
 * the REPLACE policy. doWork takes the lowercased URL host as the command name, runs the matching
 * action, and may then queue a sync. Actions include local broadcasts for screens to pick up,
 * launching apps or a web offer on the main thread, and resetting caches or settings. A missing
 * host or missing notification JSON ends in failure; every run that gets past both checks, known
 * command or not, logs a notification event and reports success.
 */
package com.renratro.android.mediabackup.vault.fullstory;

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
import androidx.work.WorkerParameters;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.service.SyncWorkSource;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.SpecialOfferResponse;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AppLauncher;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.ExploreDatabase;
import com.renratro.android.obfuscated.ReportingEventsHelper;
import com.google.gson.Gson;

import java.io.IOException;

public class AppNotificationCommandProcessorWorker extends AbstractWorker {

    public AppNotificationCommandProcessorWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueue(@NonNull AppNotification appNotification) {
        // Shortcut for the case where the command URL is the notification's own actionUrl.
        enqueueCommand(appNotification, appNotification.actionUrl);
    }

    public static void enqueueCommand(@NonNull AppNotification appNotification, @NonNull String url) {
        // The notification travels as a JSON string because WorkManager Data holds only simple
        // values such as strings and primitives.
        String notificationJson = new Gson().toJson(appNotification);
        Data data = new Data.Builder()
                .putString("com.renratro.android.mediabackup.vault.fullstory.extra.Notification", notificationJson)
                .putString("com.renratro.android.mediabackup.vault.fullstory.NotificationCommandProcessorWorker.key.url", url)
                .build();
        // Passes ExistingWorkPolicy.REPLACE, under which WorkManager replaces pending work of the
        // same unique name with this request.
        enqueueUnique(AppNotificationCommandProcessorWorker.class,
                null,
                data,
                Tag.Misc,
                ExistingWorkPolicy.REPLACE);
    }

    @NonNull
    @Override
    public Result doWork() {
        String command = null;
        // The command is the URL host, so a URL whose host is StartBackup yields the command
        // startbackup.
        Uri url = Uri.parse(getInputData().getString("com.renratro.android.mediabackup.vault.fullstory.NotificationCommandProcessorWorker.key.url"));
        if (url != null && url.getHost() != null) {
            command = url.getHost().toLowerCase();
        }

        // A URL without a host gives no command, so the work fails before the notification is
        // read.
        if (command == null) {
            mLogger.d("Command is null. Ignoring this one.");
            return Result.failure();
        }

        mLogger.d("Processing command: " + command);

        String notificationJson = getInputData().getString("com.renratro.android.mediabackup.vault.fullstory.extra.Notification");

        // The notification is needed for the analytics log at the end, so missing JSON fails the
        // work.
        if (notificationJson == null) {
            return Result.failure();
        }

        AppNotification notification = new Gson().fromJson(notificationJson, AppNotification.class);

        final String COMMAND_StartBackup = "startbackup";
        final String COMMAND_MessageUs = "messageus";
        final String COMMAND_ExitApp = "exitapp";
        final String COMMAND_OpenAppStore = "openappstore";
        final String COMMAND_ResetApp = "resetapp";
        final String COMMAND_SendReportingEvents = "sendreportingevents";
        final String COMMAND_UpdateProfiles = "updateprofiles";
        final String COMMAND_ResetExploreCache = "resetexplorecache";
        final String COMMAND_EnableCellularBackup = "enablecellularbackup";
        final String COMMAND_OfferWebView = "offerwebview";
        final String COMMAND_CallSupport = "callsupport";

        // By default a command is followed by a sync with the cellular checks on; each case turns
        // off what it does not need.
        boolean startSync = true;
        boolean checkCellularSyncSetting = true;
        switch (command) {
            // startbackup does nothing itself and relies on the sync queued below, with both
            // cellular checks on.
            case COMMAND_StartBackup:
                break;

            case COMMAND_MessageUs:
                startSync = false;
                AppUtils.runBackgroundTask(getApplicationContext());
                break;

            case COMMAND_ExitApp:
                startSync = false;
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.activity.action.FinishNotificationWebView"));
                break;

            case COMMAND_OpenAppStore:
                startSync = false;
                String appPackageName = getApplicationContext().getPackageName();
                AppLauncher.openAppStore(getApplicationContext(), appPackageName);
                break;

            case COMMAND_ResetApp:
                startSync = false;
                DeviceUtils.resetApp(getApplicationContext(), null);
                break;

            case COMMAND_SendReportingEvents:
                // Reporting events are still followed by a sync, but with the cellular checks off.
                checkCellularSyncSetting = false;
                ReportingEventsHelper.sendReportingEvents(getApplicationContext());
                break;

            case COMMAND_UpdateProfiles:
                checkCellularSyncSetting = false;
                // Syncs only when FullStoryHelper.updateUser returns true, and then without the
                // cellular checks.
                startSync = FullStoryHelper.updateUser(getApplicationContext());
                break;

            case COMMAND_ResetExploreCache:
                startSync = false;
                resetExploreCache();
                break;

            case COMMAND_EnableCellularBackup:
                startSync = false;
                // Skips the shared sync path, because enableCellularBackup requests its own sync
                // after changing the setting.
                enableCellularBackup();
                break;

            case COMMAND_OfferWebView:
                startSync = false;
                openWebOffer(url);
                break;

            case COMMAND_CallSupport:
                startSync = false;
                openHomeApp();
                break;

            default:
                // Unknown commands are skipped, yet the work still logs the notification event
                // below and returns success.
                startSync = false;
                mLogger.d("Command [" + command + "] is not supported. Ignoring this one.");
                break;
        }

        // Start sync for the commands that request it.
        if (startSync) {
            mLogger.d("Starting sync after successful notification command: " + command);
            // One flag fills both arguments, so they are both on for startbackup and both off for
            // sendreportingevents and updateprofiles.
            SyncWorker.enqueueSync(SyncWorkSource.PushNotification, checkCellularSyncSetting, checkCellularSyncSetting);
        }

        // type and typeName come from the command URL's query string; getQueryParameter gives null
        // for either one when it is absent.
        UiEventTracker.logNotificationDetails(getApplicationContext(), UIView.ActionInitiated, notification, url.getQueryParameter("type"), url.getQueryParameter("typeName"), false);
        return Result.success();
    }

    public final void openHomeApp() {
        AppLauncher.openApp(getApplicationContext(), getApplicationContext().getString(com.renratro.android.mediabackup.vault.R.string.home_app_package_name));
    }

    public final void enableCellularBackup() {
        mLogger.d("Enabling cellular backup and calling to start backup if there are pending items");
        // The connection type is set to Any before requestSync so the sync runs under the new
        // setting; the broadcast then asks the UI to move to the main screen.
        SyncDeviceSetting.BackupConnectionType.setValue(getApplicationContext(), SyncConnectionType.Any);
        SyncWorker.requestSync(getApplicationContext(), true);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.activity.action.NavigateToMainActivity"));
    }

    public final void startOfferIntent(Intent intent) {
        // Brings this app's package forward first, then starts the offer intent from the
        // application context.
        AppLauncher.openApp(getApplicationContext(), getApplicationContext().getPackageName());
        getApplicationContext().startActivity(intent);
    }

    @WorkerThread
    public final void openWebOffer(Uri uri) {
        // The offer address is the url query parameter of the command URL; without it the method
        // returns early, and doWork still reports success.
        String webUrl = uri.getQueryParameter("url");
        if (webUrl == null) {
            return;
        }

        try {
            // Building the intent can throw IOException, so that step runs here on the worker
            // thread and only the launch is posted to the main looper.
            Intent intent = SpecialOfferResponse.getOfferLaunchIntent(webUrl, getApplicationContext(), null);
            // launch intent on UI thread
            new Handler(Looper.getMainLooper()).post(() -> startOfferIntent(intent));
        } catch (IOException e) {
            mLogger.s("Failed to execute Push notification command to launch web view", e);
        }
    }

    public final void resetExploreCache() {
        // Clear the cached explore data and its last modified date.
        ExploreDatabase.getInstance(getApplicationContext()).clearExplore();
        // Both resets finish before the broadcast below, so listeners that react to it see an
        // empty cache and a zero date.
        UISetting.LastModifiedDateExploreServer.setValue(getApplicationContext(), 0L);

        // Notify listeners that the explore cache was reset.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.fragment.action.ExploreCacheReset"));
    }
}
