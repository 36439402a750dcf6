/*
 * Shows the launch splash and runs startup housekeeping on a background StartupTask, which onStart
 * starts on the serial executor and onStop cancels, before moving on to the next screen. onCreate
 * chooses seasonal or plain artwork and reads the SSO flag and setup state into fields the task
 * reads later. The task clears data after an account-deletion reset, turns off unsupported
 * backups, and on a launch with no stored device unique ID waits for ShareAppDistinctIdWorker and
 * tracks AppLaunched. After holding the splash for at least a second, onPostExecute registers
 * FullStory if needed, flushes analytics, opens the SSO welcome or info screen, and finishes.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.renratro.android.home.common.ApplicationResetReason;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEvent;
import com.renratro.android.mediabackup.vault.analytics.UIEventProperties;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.fullstory.FullStoryHelper;
import com.renratro.android.mediabackup.vault.fullstory.FullStoryProfileUpdateWorker;
import com.renratro.android.mediabackup.vault.fullstory.FullStorySetting;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.woker.ShareAppDistinctIdWorker;
import com.renratro.android.obfuscated.AccountDataCleaner;
import com.renratro.android.obfuscated.AnalyticsTracker;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.DeviceIdentity;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.ScreenViewTracker;
import com.renratro.android.obfuscated.RenratroIdSsoHelper;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.UiEventTracker;
import com.fullstory.FS;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity {

    @SuppressLint("StaticFieldLeak")
    public class StartupTask extends AsyncTask<Context, Void, Boolean> {
        /**
         * minDurationMillis is the least time the splash stays up. sleepMillis is the fixed wait
         * for the distinct-ID worker on a launch with no stored ID, so that launch sleeps at least
         * 3000 ms and the minimum-duration wait then returns at once.
         */
        public final long minDurationMillis = 1000L;
        public final long sleepMillis = 3000L;
        public WeakReference<Context> contextRef;

        @Override
        public Boolean doInBackground(Context... params) {
            // The only parameter is SplashActivity.this from onStart. It is held through a
            // WeakReference that onPostExecute also reads.
            contextRef = new WeakReference<>(params[0]);

            Context applicationContext = contextRef.get();

            if (applicationContext == null) {
                return false;
            }

            // The start time is taken before any housekeeping, so the one-second minimum counts
            // all of it.
            final long startTimeMillis = System.currentTimeMillis();
            try {

                checkAccountDeletion(SplashActivity.this, applicationContext);
                applyUnsupportedBackupSettings(SplashActivity.this);

                Map<String, String> eventProperties = new HashMap<>(5);

                // A null DeviceUniqueId marks a launch with no stored ID; the worker is scheduled
                // and given sleepMillis to store one.
                if (DeviceSetting.DeviceUniqueId.getValue(applicationContext) == null) {

                    ShareAppDistinctIdWorker.schedule();
                    try {
                        SystemClock.sleep(sleepMillis);
                    } catch (Throwable t) {
                        AbstractWorker.cancelUnique(ShareAppDistinctIdWorker.class);
                        if (DeviceSetting.DeviceUniqueId.getValue(applicationContext) != null) {
                            eventProperties.put(UIEventProperties.SharedViaLink.toString(), "true");
                            eventProperties.putAll(FullStoryHelper.getProperties(applicationContext));
                        } else {
                            eventProperties.put(UIEventProperties.SharedViaLink.toString(), "false");
                            DeviceSetting.DeviceUniqueId.setValue(applicationContext, DeviceIdentity.getDeviceUniqueId(applicationContext));
                        }
                        if (ShareAppDistinctIdWorker.getDistinctProperties() != null) {
                            // set distinct properties
                            AnalyticsTracker2.setDistinctProperties(applicationContext,
                                    ShareAppDistinctIdWorker.getDistinctProperties());
                        }
                        throw t;
                    }
                    // Cancelling the unique work after the wait stops the worker from running
                    // later. The ID decides SharedViaLink: if an ID is present now, the value is
                    // "true" and FullStory properties are added; if it is still null, the value is
                    // "false" and DeviceIdentity supplies an ID that is stored.
                    AbstractWorker.cancelUnique(ShareAppDistinctIdWorker.class);

                    if (DeviceSetting.DeviceUniqueId.getValue(applicationContext) != null) {
                        eventProperties.put(UIEventProperties.SharedViaLink.toString(), "true");
                        eventProperties.putAll(FullStoryHelper.getProperties(applicationContext));
                    } else {
                        eventProperties.put(UIEventProperties.SharedViaLink.toString(), "false");
                        DeviceSetting.DeviceUniqueId.setValue(applicationContext, DeviceIdentity.getDeviceUniqueId(applicationContext));
                    }
                    // Distinct properties from the worker, if any, go to AnalyticsTracker2
                    // whichever branch ran above.
                    if (ShareAppDistinctIdWorker.getDistinctProperties() != null) {
                        // set distinct properties
                        AnalyticsTracker2.setDistinctProperties(applicationContext, ShareAppDistinctIdWorker.getDistinctProperties());
                    }

                    // AppLaunched is tracked only on this no-ID path, and IsFirstAppLaunch is set
                    // false only here.
                    AnalyticsTracker.trackEvent(applicationContext, UIEvent.AppLaunched.toString(), eventProperties);

                    UISetting.IsFirstAppLaunch.setValue(applicationContext, Boolean.FALSE);

                    // Set the user ID for all Firebase crashlytics events
                    FirebaseCrashlytics.getInstance().setUserId((String) DeviceSetting.DeviceUniqueId.getValue(applicationContext));
                }

                if (!AppUtils.isFileSyncReady()) {
                    // the first-scan flag is read but nothing is started from here
                    ((Boolean) FileSyncSetting.FirstScanDone.getValue(applicationContext)).booleanValue();
                }

                //Reset the REFRESH_OPTIMIZE_API_DONE on appLaunch
                UISetting.RefreshOptimizeApiDone.setValue(applicationContext, Boolean.FALSE);

                // Reached only when every earlier step succeeded, so an exception skips the
                // minimum wait and the splash may close sooner.
                waitForMinimumDuration(startTimeMillis);
            } catch (Exception e) {
                // Any Exception is logged and startup continues to navigation; the steps after the
                // failing one are skipped.
                log.t("Exception occurred: " + e);
            }
            // Outside the try, so this runs even after a failure. isSsoSetupNeeded is written on
            // the worker thread and read in onPostExecute, and AsyncTask makes that write visible
            // on the main thread.
            if (isSsoEnabled && !isSetupCompleted) {
                log.d("ExamplecorpIdSSO: - SetupNotComplete");
                isSsoSetupNeeded = RenratroIdSsoHelper.readPreProvisioningSso(applicationContext);
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean shouldKillApplication) {
            // If the reference has been cleared, the activity neither navigates nor finishes.
            Context applicationContext = contextRef.get();

            if (applicationContext == null) {
                return;
            }

            try {
                // Registration is skipped once FullStoryRegistered is true or when
                // feature_fullstory is off; a failure is logged and startup goes on.
                if (!(Boolean) FullStorySetting.FullStoryRegistered.getValue(applicationContext) &&
                        ResourceUtils.getBooleanResource(applicationContext, R.bool.feature_fullstory)) {
                    FullStoryHelper.register(applicationContext.getApplicationContext());
                }
            } catch (Exception e) {
                log.f("Error FullStory registering" + e);
            }

            AnalyticsTracker2.flush();

            FullStoryProfileUpdateWorker.enqueueWork();

            // With SSO enabled and setup incomplete, the welcome screen opens only when an email
            // is stored and the pre-provisioning read returned true. Every other case opens the
            // info screen; for example, SSO on with setup completed goes to the info screen.
            if (isSsoEnabled && !isSetupCompleted) {
                /* Default view for full SSO */
                if (DeviceSetting.EmailAddress.getValue(applicationContext) != null && isSsoSetupNeeded) {
                    startActivity(new Intent(applicationContext, RenratroIdSsoWelcomeActivity.class));
                } else {
                    launchDeccomInfo(SplashActivity.this, applicationContext);
                }
            } else {
                /* No SSO; Default behavior */
                launchDeccomInfo(SplashActivity.this, applicationContext);
            }
            // Finishing removes the splash from the back stack.
            finish();
        }

        /**
         * This loops because Thread.sleep can return early on an interrupt, which is ignored here.
         * For example, 350 ms elapsed gives a sleep of 650 ms, and the loop checks again
         * afterwards.
         */
        public final void waitForMinimumDuration(long startTimeMillis) {
            // wait if we haven't hit the minimum duration
            long elapsedTimeMillis = System.currentTimeMillis() - startTimeMillis;
            while (elapsedTimeMillis < minDurationMillis) {
                try {
                    Thread.sleep(minDurationMillis - elapsedTimeMillis);
                } catch (InterruptedException ignore) {
                }
                elapsedTimeMillis = System.currentTimeMillis() - startTimeMillis;
            }
        }
    }

    /**
     * isSsoEnabled and isSetupCompleted are set in onCreate; isSsoSetupNeeded is set only by the
     * task, and only when SSO is on and setup is incomplete.
     */
    public boolean isSsoEnabled;
    public boolean isSetupCompleted;
    public boolean isSsoSetupNeeded;
    public final Logger log = LoggerFactory.getLogger(SplashActivity.class);
    public StartupTask startupTask;

    /**
     * These static helpers only forward to the matching instance methods.
     */
    public static void checkAccountDeletion(SplashActivity activity, Context applicationContext) {
        activity.handleAccountDeletion(applicationContext);
    }

    public static void applyUnsupportedBackupSettings(SplashActivity activity) {
        activity.disableUnsupportedBackups();
    }

    public static void launchDeccomInfo(SplashActivity activity, Context applicationContext) {
        activity.showDeccomInfoScreen(applicationContext);
    }

    /**
     * Acts only when ApplicationWasReset is true and the reason is AccountDeleted; any other
     * reason leaves the flag set, so it is checked again on the next launch. Data is cleared
     * before the flags are reset, so if clearing throws, the flags stay set and the clean-up runs
     * again next time.
     */
    public final void handleAccountDeletion(Context applicationContext) {
        // get application was reset flag
        if (!(Boolean) DeviceSetting.ApplicationWasReset.getValue(applicationContext)) return;

        // get application reset reason
        ApplicationResetReason.Type applicationResetReason = (ApplicationResetReason.Type) DeviceSetting.ApplicationResetReason.getValue(applicationContext);
        if (applicationResetReason == ApplicationResetReason.Type.AccountDeleted) {
            AccountDataCleaner.clearAccountData(applicationContext);
            DeviceSetting.ApplicationWasReset.setValue(applicationContext, Boolean.FALSE);
            DeviceSetting.ApplicationResetReason.setValue(applicationContext, (Object) null);
            FS.anonymize();
        }
    }

    /**
     * Each backup type is turned off when its feature resource is false; nothing here turns a
     * backup on.
     */
    public final void disableUnsupportedBackups() {
        if (!ResourceUtils.getBooleanResource(this, R.bool.feature_videos)) {
            SyncDeviceSetting.BackupVideosEnabled.setValue(this, Boolean.FALSE);
        }
        if (!ResourceUtils.getBooleanResource(this, R.bool.feature_photos)) {
            SyncDeviceSetting.BackupPhotosEnabled.setValue(this, Boolean.FALSE);
        }
    }

    /**
     * HasUnseenNotification is cleared before AppDeccomInfoActivity opens.
     */
    public final void showDeccomInfoScreen(Context applicationContext) {
        FullStorySetting.HasUnseenNotification.setValue(applicationContext, Boolean.FALSE);
        Intent intent = new Intent(applicationContext, AppDeccomInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        View root = findViewById(R.id.splash_container);
        ImageView logo = findViewById(R.id.splash_logo);

        ScreenViewTracker.init(getApplicationContext());
        // init must run before isHolidaySeason is queried; the seasonal branch swaps both the logo
        // and the container background.
        if (ScreenViewTracker.isHolidaySeason(getApplicationContext())) {
            FS.Resources_setImageResource(logo, R.drawable.ic_logo_with_hat);
            root.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_holiday_splash_winter));
        } else {
            FS.Resources_setImageResource(logo, R.drawable.ic_splash);
            root.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
        }

        if (!ResourceUtils.getBooleanResource(this, R.bool.feature_display_poweredby_onsplash)) {
            findViewById(R.id.splash_powered_by).setVisibility(View.GONE);
        }

        isSsoEnabled = ResourceUtils.getBooleanResource(this, R.bool.feature_asurionid_sso);

        isSetupCompleted = (Boolean) DeviceSetting.SetupCompleted.getValue(this);
        // While setup is incomplete, the stored Mdn is cleared on every launch.
        if (!isSetupCompleted) {
            DeviceSetting.Mdn.setValue(this, (Object) null);
        }

        Intent intent = getIntent();

        // A notification event is logged only when the launching intent has a notificationId
        // extra; its action and source extra are passed along.
        if (intent != null && intent.hasExtra("notificationId"))
            UiEventTracker.logNotificationSent(this,
                    intent.getAction(),
                    intent.getStringExtra("source"),
                    getString(com.renratro.android.mediabackup.vault.R.string.notification_local_channel));

        // setHideOverlayWindows exists only from Android 12 (API 31), hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new task is created on every onStart, so coming back after onStop runs startup again.
        // The serial executor runs it after any task already queued there.
        startupTask = new StartupTask();
        startupTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, SplashActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        TaskUtils.cancelTask(startupTask);
    }
}
