package com.renratro.android.mediabackup.vault.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.file.model.PlanDetails;
import com.renratro.android.home.sync.util.SubscriptionCheckUtil;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.NotificationChannelFactory;
import com.renratro.android.obfuscated.StartupTasks;
import com.renratro.android.obfuscated.ClassRegistry2;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.ContextServices;
import com.renratro.android.obfuscated.UiEventTracker;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Manages presenting notifications to users as a worker.
 */
public class LocalNotifications
{
    /**
     * Handles all worker requests for displaying system level notifications.
     */
    public static abstract class LocalNotificationWorker extends Worker
    {
        public final Context context;
        public final NotificationManager notificationManager;
        public final int reminderType;
        public final int notificationId;

        public LocalNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
        {
            super(context, workerParams);
            // Must be assigned before the channel is created, because subclass getChannelName()
            // implementations read context during construction.
            this.context = context;
            notificationManager = (NotificationManager) ContextServices.getService(context,
                    Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from API 26. The channel name string also serves as
            // the channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                StartupTasks.preload();
                // Runs inside the constructor, so the abstract getters must not depend on subclass
                // fields, which are not yet initialized.
                NotificationChannel channel = NotificationChannelFactory.createChannel(getChannelName(), getChannelName(),
                        getWorkType());

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            // A missing "type" gives 0, which matches none of the reminder constants.
            reminderType = workerParams.getInputData().getInt("type", 0);
            notificationId = getNotificationId();
        }

        public abstract String getChannelName();

        public abstract int getNotificationId();

        /** Importance passed to the notification channel. */
        public abstract int getWorkType();

        public Notification buildNotification(String notificationSource, String message, int notificationId,
                                              String title)
        {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

            style.bigText(message);

            Intent cancelIntent = new Intent(context, LocalNotificationReceivers.class)
                    .putExtra(NOTIFICATION_ID, notificationId)
                    .putExtra(NOTIFICATION_SOURCE, notificationSource)
                    .setAction(NOTIFICATION_CLEARED);

            // The request code is fixed and FLAG_UPDATE_CURRENT is set, so every notification
            // shares one delete PendingIntent. The extras from the most recently built
            // notification replace the earlier ones. FLAG_IMMUTABLE is required from API 31.
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, LocalNotifications.RESULT_KEY_CLEAR,
                    cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent intent;
            // The sunset sources open a web page instead of the launch screen. The URL carries the
            // account id, the limited or unlimited source, the device id and the subscription
            // channel.
            if(notificationSource.equalsIgnoreCase(NOTIFICATION_SUNSET_SOURCE_LIMITED)
                || notificationSource.equalsIgnoreCase(NOTIFICATION_SUNSET_SOURCE_UNLIMITED)) {
                intent = new Intent(context, ClassRegistry2.getInstance().getRequiredClass(com.renratro.android.mediabackup.vault.att.R.id.web_view_activity));
                intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.HideWebViewTitleBar", false); //show titlebar
                intent.putExtra(BUNDLE_EXTRA_NOTIFICATION_ACTION_CLICK, true);
                String accountId = (String) DeviceSetting.AccountId.getValue(context);
                PlanDetails planDetails = SubscriptionCheckUtil.getCurrentPlan(context);

                //check to see if plan is unlimited
                boolean isUnlimited = planDetails != null
                        && (planDetails.mTierName.equalsIgnoreCase(context.getString(R.string.settings_account_unlimited_string))
                                || planDetails.mStorageDisplayName.equalsIgnoreCase(context.getString(R.string.settings_account_unlimited_string)));

                intent.setData(Uri.parse(context.getString(R.string.renratro_home_page_url, accountId,
                        isUnlimited ? NOTIFICATION_SUNSET_SOURCE_UNLIMITED : NOTIFICATION_SUNSET_SOURCE_LIMITED,
                        (String) DeviceSetting.DeviceUniqueId.getValue(context),
                        context.getString(R.string.subscription_notification_local_channel))));
            } else {
                intent = new Intent(context, ClassRegistry2.getInstance().getRequiredClass(com.renratro.android.mediabackup.vault.att.R.id.default_launch_screen));
            }

            // A PendingIntent started from a notification needs NEW_TASK. CLEAR_TASK also discards
            // any task already open for the app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(NOTIFICATION_ID, notificationId)
                    .putExtra(NOTIFICATION_SOURCE, notificationSource)
                    .setAction(NOTIFICATION_OPENED);
            // This shares one fixed request code in the same way as the delete intent, so the
            // latest extras win.
            PendingIntent openPendingIntent = PendingIntent.getActivity(context, LocalNotifications.RESULT_KEY_OPEN,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, getChannelName())
                    .setContentTitle(title)
                    .setChannelId(getChannelName())
                    .setContentIntent(openPendingIntent)
                    .setDeleteIntent(cancelPendingIntent)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSmallIcon(com.renratro.android.mediabackup.vault.att.R.drawable.sync_notification_success)
                    .setStyle(style);

            return notificationBuilder.build();
        }

    }

    /**
     * If work for the provided tag is running or queued, cancels it and schedules the weekly goal
     * notification for that tag right away.
     *
     * @param context
     * @param tag     worker tag
     */
    public static void rescheduleWeeklyGoalsReminder(Context context, String tag)
    {
        // Nothing is rescheduled unless work for the tag is running or queued. An idle or null
        // tag, or the feature being off, ends here.
        if(isTagIdle(context, tag, com.renratro.android.mediabackup.vault.att.R.bool.feature_weekly_goals)) {
            return;
        }

        WorkManager.getInstance(context).cancelAllWorkByTag(tag);
        // Passing true bypasses the duplicate-run check in scheduleWeeklyGoalsReminder, and a
        // delay of 0 runs it as soon as WorkManager allows.
        scheduleWeeklyGoalsReminder(context, 0L, tag, true);
    }

    /**
     * Determines if no worker for the provided tag is currently running or queued to run.
     *
     * @param context              worker context
     * @param tag                  id of worker
     * @param featureResourceValue boolean feature resource
     * @return false if a worker for the tag is running or queued; true otherwise, also when the feature is off or the tag is null
     */
    public static boolean isTagIdle(Context context, String tag, int featureResourceValue)
    {
        if (ResourceUtils.getBooleanResource(context, featureResourceValue) && tag != null) {
            // get() blocks the calling thread until WorkManager answers.
            Future<List<WorkInfo>> workFuture = WorkManager.getInstance(context).getWorkInfosByTag(tag);

            try {
                List<WorkInfo> workInfos = workFuture.get();
                if (workInfos == null || workInfos.size() == 0) {
                    return true;
                }

                // Only RUNNING and ENQUEUED count as busy. BLOCKED, SUCCEEDED, FAILED and
                // CANCELLED work all read as idle.
                for (WorkInfo workInfo : workInfos) {
                    if (workInfo.getState() == WorkInfo.State.RUNNING
                            || workInfo.getState() == WorkInfo.State.ENQUEUED) {
                        return false;
                    }
                }

                return true;
            } catch (ExecutionException ignored) {
            } catch (InterruptedException ignored) {
            }
        }

        // Also reached when the query fails or is interrupted, so errors read as idle.
        return true;
    }

    /**
     * Schedules a periodic background task that reminds users of the last complete backup time stamp.
     *
     * @param context
     */
    public static void scheduleBackupCompleteReminder(Context context)
    {
        if(!ResourceUtils.getBooleanResource(context, com.renratro.android.mediabackup.vault.att.R.bool.feature_backup_reminders)) {
            return;
        }

        Data data = new Data.Builder().putInt("type", BACKUP_COMPLETE_REMINDER).build();
        // The first run comes DAY_INTERVAL days after scheduling, then every DAY_INTERVAL days.
        PeriodicWorkRequest sendOneSyncNotification = new PeriodicWorkRequest.Builder(BackupReminderNotification.BackupReminderNotificationWorker.class,
                DAY_INTERVAL,
                TimeUnit.DAYS)
                .addTag("scheduleBackupCompleteNotification")
                .setInitialDelay(DAY_INTERVAL, TimeUnit.DAYS)
                .setInputData(data)
                .build();

        // The unique name with REPLACE means each call restarts the 7-day wait instead of adding a
        // second periodic job.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "scheduleBackupCompleteNotification",
                ExistingPeriodicWorkPolicy.REPLACE,
                sendOneSyncNotification);

        // The "Scheduled" event is logged at most once per calendar day, even if scheduling is
        // called repeatedly.
        if(isDifferentDay((Long) SyncSetting.BackupCompleteReminderSent.getValue(context))) {
            SyncSetting.BackupCompleteReminderSent.setValue(context, System.currentTimeMillis());
            recordNotificationEvent(context, NOTIFICATION_COMPLETE_SOURCE, NOTIFICATION_SCHEDULED);
        }
    }

    /**
     * Schedules a periodic background task to remind users of remaining files queued for backup, with their
     * types and counts.
     *
     * @param context
     */
    public static void scheduleIncompleteBackupReminder(Context context)
    {
        if(!ResourceUtils.getBooleanResource(context, com.renratro.android.mediabackup.vault.att.R.bool.feature_backup_reminders)) {
            return;
        }

        Data data = new Data.Builder().putInt("type", BACKUP_INCOMPLETE_REMINDER).build();
        PeriodicWorkRequest sendTwoSyncNotification = new PeriodicWorkRequest.Builder(BackupReminderNotification.BackupReminderNotificationWorker.class,
                DAY_INTERVAL,
                TimeUnit.DAYS)
                .addTag("scheduleIncompleteBackupNotification")
                .setInitialDelay(DAY_INTERVAL, TimeUnit.DAYS)
                .setInputData(data)
                .build();

        // The unique name with REPLACE means each call restarts the 7-day wait instead of adding a
        // second periodic job.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "scheduleIncompleteBackupNotification",
                ExistingPeriodicWorkPolicy.REPLACE,
                sendTwoSyncNotification);

        // The "Scheduled" event is logged at most once per calendar day.
        if(isDifferentDay((Long) SyncSetting.BackupInCompleteReminderSent.getValue(context))) {
            SyncSetting.BackupInCompleteReminderSent.setValue(context, System.currentTimeMillis());
            recordNotificationEvent(context, NOTIFICATION_REMAINING_SOURCE, NOTIFICATION_SCHEDULED);
        }
    }

    /**
     * Schedules a periodic subscription reminder when the storage notification feature is enabled and a plan is
     * known; cancels it when the feature is disabled.
     *
     * @param context
     */
    public static void scheduleSubscriptionReminder(Context context)
    {
        if(!ResourceUtils.getBooleanResource(context, com.renratro.android.mediabackup.vault.att.R.bool.feature_storage_notification)) {
            // Turning the feature off cancels any subscription reminder that was already queued.
            WorkManager.getInstance(context).cancelAllWorkByTag("scheduleSubscriptionReminderNotification");
            return;
        }

        PlanDetails planDetails = SubscriptionCheckUtil.getCurrentPlan(context);

        if(planDetails == null) {
            return;
        }

        Data data = new Data.Builder().putInt("type", SUBSCRIPTION_REMINDER).build();
        PeriodicWorkRequest sendTwoSyncNotification = new PeriodicWorkRequest.Builder(SubscriptionReminderNotification.SubscriptionReminderNotificationWorker.class,
                DAY_INTERVAL,
                TimeUnit.DAYS)
                .addTag("scheduleSubscriptionReminderNotification")
                .setInputData(data)
                .build();

        // There is no initial delay, so the first run can come right away. UPDATE keeps an
        // existing periodic job's timing rather than restarting it.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "scheduleSubscriptionReminderNotification",
                ExistingPeriodicWorkPolicy.UPDATE,
                sendTwoSyncNotification);

        //check to see if plan is unlimited
        boolean isUnlimited =
                planDetails.getTierName().equalsIgnoreCase(context.getString(R.string.settings_account_unlimited_string))
                        || planDetails.getStorageDisplayName().equalsIgnoreCase(context.getString(R.string.settings_account_unlimited_string));

        recordSubscriptionEvent(context, isUnlimited ? NOTIFICATION_SUNSET_SOURCE_UNLIMITED : NOTIFICATION_SUNSET_SOURCE_LIMITED,
                NOTIFICATION_SCHEDULED);
    }

    /**
     * Compares day, month and year in the device time zone. A stored 0 maps to a day long past, so
     * it always reads as different.
     */
    public static boolean isDifferentDay(long value)
    {
        // test to see if the current date differs from the date of the given
        // time stamp (day of month, month or year).
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(value);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(System.currentTimeMillis());
        if(calendar.get(Calendar.DAY_OF_MONTH) != date
                || calendar.get(Calendar.MONTH) != month
                || calendar.get(Calendar.YEAR) != year) {
            return true;
        }

        return false;
    }

    /**
     * Schedules a one-time background task to remind users to turn on media access, as long as the reminder is
     * still needed.
     *
     * @param context
     */
    public static void scheduleTurnOnMediaReminder(Context context)
    {
        if(!ResourceUtils.getBooleanResource(context, com.renratro.android.mediabackup.vault.att.R.bool.feature_android11_media_reminders)) {
            return;
        }

        //clear out the turn on media reminders flag used to determine if the Android 11 Media Turn on Reminder needs to be shown
        if(PermissionCheck.checkMediaAccess(context)) {
            // Once access is granted the flag is cleared, so later calls stop scheduling the
            // reminder.
            SyncSetting.LocalReminderAndroid11Needed.setValue(context, false);
        }

        //only schedule while the reminder is still needed
        if(!(Boolean) SyncSetting.LocalReminderAndroid11Needed.getValue(context)) {
            return;
        }

        Data data = new Data.Builder().putInt("type", TURN_ON_MEDIA_REMINDER).build();
        OneTimeWorkRequest sendTurnOnMediaNotification = new OneTimeWorkRequest.Builder(BackupReminderNotification.BackupReminderNotificationWorker.class)
                .addTag("scheduleTurnOnMediaNotification")
                .setInputData(data)
                .build();

        // There is no delay. REPLACE drops any turn-on-media request still pending.
        WorkManager.getInstance(context).enqueueUniqueWork(
                "scheduleTurnOnMediaNotification",
                ExistingWorkPolicy.REPLACE,
                sendTurnOnMediaNotification);
    }

    public static void scheduleWeeklyGoalsReminder(Context context, long delay, String type, boolean isUnlockAchievement)
    {
        if(!(Boolean) DeviceSetting.SetupCompleted.getValue(context) || !ResourceUtils.getBooleanResource(context, com.renratro.android.mediabackup.vault.att.R.bool.feature_weekly_goals)) {
            return;
        }

        //avoids adding multiple 'onetime' workers to work manager queue to check if they're needed.
        //only allow one concurrent request for the worker to run.
        if(!isUnlockAchievement
                && (delay == 0)
                && (!isTagIdle(context, WEEKLY_GOAL_WORKER_TAG, com.renratro.android.mediabackup.vault.att.R.bool.feature_weekly_goals)
                || !isTagIdle(context, type, com.renratro.android.mediabackup.vault.att.R.bool.feature_weekly_goals))) {
            return;
        }

        Data data = new Data.Builder().putInt("type", WEEKLY_GOALS_REMINDER)
                .putBoolean("shouldSkipTag", isUnlockAchievement)
                .putString("tag", type)
                .build();

        OneTimeWorkRequest.Builder weeklyGoalNotificationBuilder = new OneTimeWorkRequest
                .Builder(WeeklyGoalNotification$WeeklyGoalNotificationWorker.class)
                .addTag(WEEKLY_GOAL_WORKER_TAG)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(data);

        // Only a non-empty type is added as a second tag, and only a non-unlock request logs a
        // "Scheduled" event.
        if(!TextUtils.isEmpty(type)) {
            weeklyGoalNotificationBuilder.addTag(type);

            if(!isUnlockAchievement) {
                UiEventTracker.logNotificationSent(context, NOTIFICATION_SCHEDULED, "Weekly Goal Notification - " + type,
                        context.getString(R.string.notification_local_channel));
            }
        }

        // All weekly-goal requests share one unique name, so any pending one, whatever its type,
        // is replaced by this request.
        WorkManager.getInstance(context).enqueueUniqueWork(
                WEEKLY_GOAL_WORKER_TAG,
                ExistingWorkPolicy.REPLACE,
                weeklyGoalNotificationBuilder.build());
    }

    /**
     * Helper method to track backup reminder notification event.
     *
     * @param context
     * @param source  value of "source" query param
     * @param action  value of "action" query param
     */
    public static void recordNotificationEvent(Context context, String source, String action)
    {
        UiEventTracker.logNotificationSent(context, action, source, context.getString(R.string.notification_local_channel));
    }

    /**
     * Helper method to track subscription notification event.
     *
     * @param context
     * @param source  value of "source" query param
     * @param action  value of "action" query param
     */
    public static void recordSubscriptionEvent(Context context, String source, String action)
    {
        UiEventTracker.logNotificationSent(context, action, source,
                context.getString(R.string.subscription_notification_local_channel));
    }

    private static final String BUNDLE_EXTRA_NOTIFICATION_ACTION_CLICK = "ActionClick";

    /** Notification Tokens */
    public static final String NOTIFICATION_OPENED = "Opened";
    /**
     * Must equal the action string that LocalNotificationReceivers checks for.
     */
    public static final String NOTIFICATION_CLEARED = "Cleared";
    public static final String NOTIFICATION_REMAINING_SOURCE = "Remaining Files Notification";
    public static final String NOTIFICATION_COMPLETE_SOURCE = "Last Backup Complete Notification";
    public static final String NOTIFICATION_TURN_ON_MEDIA_SOURCE = "Android - Turn On Media Notification";
    public static final String NOTIFICATION_SUNSET_SOURCE_LIMITED = "SUNSET_LIMITED";
    public static final String NOTIFICATION_SUNSET_SOURCE_UNLIMITED = "SUNSET_UNLIMITED";
    public static final String NOTIFICATION_SCHEDULED = "Scheduled";

    public static final String NOTIFICATION_ID = "notificationId";
    /**
     * Must equal the "source" extra that LocalNotificationReceivers reads.
     */
    public static final String NOTIFICATION_SOURCE = "source";

    private static final String WEEKLY_GOAL_WORKER_TAG = "scheduleWeeklyGoalsNotification";

    /**
     * Type static values for workers that serve to identify the reminder types, so the notification message can be set appropriately.
     */
    protected static final int BACKUP_COMPLETE_REMINDER = 1;
    /**
     * These values travel as the "type" input. 0 is left unused so that a missing input matches no
     * reminder.
     */
    protected static final int BACKUP_INCOMPLETE_REMINDER = 2;
    protected static final int TURN_ON_MEDIA_REMINDER = 3;
    private static final int WEEKLY_GOALS_REMINDER = 4;
    private static final int SUBSCRIPTION_REMINDER = 5;

    /** # of days between reminder runs. */
    private static final int DAY_INTERVAL = 7;

    //notification message pattern replacement strings
    public static final String NOTIFICATION_REPLACEMENT_dMDs = "{dMDs}"; // 'last backup' notifications
    public static final String NOTIFICATION_REPLACEMENT_td = "{td}"; // 'last backup' notifications
    public static final String NOTIFICATION_REPLACEMENT_pv = "{pv}"; // 'remaining files' notifications
    public static final String NOTIFICATION_REPLACEMENT_has_pv = "{has-pv}"; // 'remaining files' notifications


    /**
     * Shared by the backup-complete, incomplete and turn-on-media reminders, so only one of them
     * is on screen at a time.
     */
    protected static final int NOTIFICATION_ID_REMINDER = 56743893;

    /**
     * These are fixed request codes, one for each PendingIntent kind.
     */
    private static final int RESULT_KEY_OPEN = 101;
    private static final int RESULT_KEY_CLEAR = 100;
}
