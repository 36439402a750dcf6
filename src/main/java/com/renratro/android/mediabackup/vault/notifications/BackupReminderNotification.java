/*
 * Builds and posts the weekly backup reminders and the one-time media-access reminder. A
 * WorkManager worker reads its reminder type from the input data the base worker loads, checks
 * stored sync and device settings, and picks a message. The message is either a last-backup
 * message or a pending-files message, and each is run through expandReminderTemplate so
 * placeholders are filled from the same settings. formatSyncDate and getOrdinalSuffix render the
 * last successful sync time. Every path of doWork returns success, and every reminder is posted
 * under one shared tag and id.
 */
package com.renratro.android.mediabackup.vault.notifications;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.ResourceUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class BackupReminderNotification extends LocalNotifications
{
    /**
     * Apply all applicable dynamic templates to notification messages
     *
     * @param context
     * @param message message with templates
     * @return expanded message
     */
    public static String expandReminderTemplate(Context context, String message)
    {
        // Each placeholder is replaced only when present, so a message can carry any mix of them;
        // {dMDs} becomes the last successful sync time rendered by formatSyncDate.
        if(message.contains(NOTIFICATION_REPLACEMENT_dMDs)) {
            message = message.replace(NOTIFICATION_REPLACEMENT_dMDs, formatSyncDate((Long) SyncSetting.LastSyncSuccessTime.getValue(context)));
        }

        if(message.contains(NOTIFICATION_REPLACEMENT_td)) {
            // Elapsed time since the last successful sync; toDays truncates, so 3.9 days gives "3
            // days ago" and anything under a day gives "0 days ago".
            long diff = System.currentTimeMillis() - (Long) SyncSetting.LastSyncSuccessTime.getValue(context);
            message = message.replace(NOTIFICATION_REPLACEMENT_td,
                    TimeUnit.MILLISECONDS.toDays(diff) + " days ago");
        }

        if(message.contains(NOTIFICATION_REPLACEMENT_pv)) {
            int photos = (Integer) SyncSetting.NumberPendingPhotos.getValue(context);
            int videos = (Integer) SyncSetting.NumberPendingVideos.getValue(context);

            // Joins the pending counts with " and ", dropping any count that is not positive. For
            // example, 2 photos and 0 videos yield only the photo phrase, and both zero leave an
            // empty string in place of {pv}.
            StringBuilder pvBuilder = new StringBuilder();
            if(photos > 0) {
                pvBuilder.append(context.getResources().getQuantityString(com.renratro.android.mediabackup.vault.att.R.plurals.photo_count, photos, photos));
            }
            if(videos > 0) {
                if(pvBuilder.length() > 0) {
                    pvBuilder.append(" and ");
                }
                pvBuilder.append(context.getResources().getQuantityString(com.renratro.android.mediabackup.vault.att.R.plurals.video_count, videos, videos));
            }
            message = message.replace(NOTIFICATION_REPLACEMENT_pv, pvBuilder.toString());
        }

        if(message.contains(NOTIFICATION_REPLACEMENT_has_pv)) {
            // The combined pending count picks the plural form of the has/have phrase, so 1
            // pending item and 3 pending items select different forms.
            int total = (Integer) SyncSetting.NumberPendingPhotos.getValue(context)
                    + (Integer) SyncSetting.NumberPendingVideos.getValue(context);
            message = message.replace(NOTIFICATION_REPLACEMENT_has_pv,
                    context.getResources().getQuantityString(com.renratro.android.mediabackup.vault.att.R.plurals.has_have, total, total));
        }

        return message;
    }

    public static String buildLastBackupMessage(Context context)
    {
        // Fills the last-backup resource string with the formatted last successful sync time and
        // the app name; the worker still passes the result through expandReminderTemplate.
        return String.format(context.getString(R.string.last_backup_reminder),
                formatSyncDate((Long) SyncSetting.LastSyncSuccessTime.getValue(context)),
                context.getString(R.string.app_name));
    }

    public static String buildIncompleteBackupMessage(Context context)
    {
        int photos = (Integer) SyncSetting.NumberPendingPhotos.getValue(context);
        int videos = (Integer) SyncSetting.NumberPendingVideos.getValue(context);
        int total = photos + videos;

        // Three cases pick the resource string: both counts positive; no photos, so only videos
        // are named; otherwise only photos are named. The worker calls this only when at least one
        // count is positive.
        if(photos > 0 && videos > 0) {
            return String.format(context.getString(R.string.incomplete_backup_reminder_photo_video),
                    context.getResources().getQuantityString(com.renratro.android.mediabackup.vault.att.R.plurals.photo_count, photos, photos),
                    context.getResources().getQuantityString(com.renratro.android.mediabackup.vault.att.R.plurals.video_count, videos, videos),
                    context.getResources().getQuantityString(com.renratro.android.mediabackup.vault.att.R.plurals.has_have, total),
                    context.getString(R.string.app_name));
        }

        if(photos == 0) {
            return context.getString(R.string.incomplete_backup_reminder_no_photo_or_video,
                    context.getResources().getQuantityString(com.renratro.android.mediabackup.vault.att.R.plurals.video_count, videos, videos),
                    context.getResources().getQuantityString(com.renratro.android.mediabackup.vault.att.R.plurals.has_have, total),
                    context.getString(R.string.app_name));
        }

        return context.getString(R.string.incomplete_backup_reminder_no_photo_or_video,
                context.getResources().getQuantityString(com.renratro.android.mediabackup.vault.att.R.plurals.photo_count, photos, photos),
                context.getResources().getQuantityString(com.renratro.android.mediabackup.vault.att.R.plurals.has_have, total),
                context.getString(R.string.app_name));
    }

    /**
     * Provides the ordinal suffix for a day of the month.
     *
     * @param value numeric value
     * @return ordinal suffix, or null when the value is outside 1..31
     */
    public static String getOrdinalSuffix(int value)
    {
        // Only 1..31 is handled; a Calendar day of month always falls in this range, so
        // formatSyncDate never appends null.
        if (value < 1 || value > 31) {
            return null;
        }
        // 11, 12 and 13 take "th" even though their last digits are 1, 2 and 3, which the switch
        // below would map to "st", "nd" and "rd".
        if (value >= 11 && value <= 13) {
            return "th";
        }

        // The last digit decides the rest: 21 and 31 give "st", 22 gives "nd", 23 gives "rd", and
        // all other days give "th".
        switch (value % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Formats the provided long value to display the month name and day ordinal.
     *
     * @param time Numeric value to replace with formatted date
     * @return formatted date
     */
    public static String formatSyncDate(long time)
    {
        String dateSuffix;
        // Locale.US keeps the month name in English whatever the device language, while the
        // default time zone decides which calendar day the timestamp falls on.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
        calendar.setTimeInMillis(time);
        int date = calendar.get(Calendar.DATE);
        // The result is the full month name, a space, the day and its suffix, so day 2 renders as
        // the month name followed by "2nd".
        dateSuffix = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + " " + date + getOrdinalSuffix(date);
        return dateSuffix;
    }

    /**
     * The reminder type comes from the "type" input set when the work is scheduled. The base
     * constructor has already created the channel named by getChannelName.
     */
    public static class BackupReminderNotificationWorker extends LocalNotificationWorker {
        public BackupReminderNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
        {
            super(context, workerParams);
        }


        @Override
        public String getChannelName()
        {
            return context.getString(R.string.notification_channel_backup_reminders);
        }

        @Override
        public int getNotificationId()
        {
            // Every reminder type posts under this one id and the same tag, so a new reminder
            // replaces whichever one is still showing.
            return NOTIFICATION_ID_REMINDER;
        }


        @SuppressWarnings("SimplifiableIfStatement")
        @NonNull
        @Override
        public Result doWork()
        {
            // This type is handled before the backup-reminder feature flag and setup checks, so
            // those checks do not gate it. It posts only while media access is missing and the
            // stored flag is still set, then clears the flag so it shows at most once.
            if(reminderType == TURN_ON_MEDIA_REMINDER) {
                if(!PermissionCheck.checkMediaAccess(context)
                        && ((Boolean) SyncSetting.LocalReminderAndroid11Needed.getValue(context))) {

                    Notification notification = buildNotification(NOTIFICATION_TURN_ON_MEDIA_SOURCE,
                            context.getString(R.string.turn_on_media_reminder), notificationId, "");

                    notificationManager.notify(LocalNotifications.class.getSimpleName(), notificationId, notification);
                    recordNotificationEvent(context, NOTIFICATION_TURN_ON_MEDIA_SOURCE, "Displayed");

                    SyncSetting.LocalReminderAndroid11Needed.setValue(context, false);
                }

                return Result.success();
            }

            // Backup reminders stop here when the feature resource is off; the result is still
            // success.
            if(!ResourceUtils.getBooleanResource(context, com.renratro.android.mediabackup.vault.att.R.bool.feature_backup_reminders)) {
                return Result.success();
            }

            // No reminder is posted before setup completes or after a sync that ended with cloud
            // storage exceeded.
            if(!(Boolean) DeviceSetting.SetupCompleted.getValue(context) || (SyncSetting.LastSyncResult.getValue(context) == SyncResult.CloudStorageExceeded)) {
                return Result.success();
            }

            Notification notification;
            switch(reminderType) {
            case BACKUP_COMPLETE_REMINDER:
                // A stored success time above zero means at least one sync has completed;
                // otherwise there is no date to report and nothing is posted.
                if((Long) SyncSetting.LastSyncSuccessTime.getValue(context) > 0) {
                    notification = buildNotification(NOTIFICATION_COMPLETE_SOURCE,
                            expandReminderTemplate(context, buildLastBackupMessage(context)), notificationId, "");
                    recordNotificationEvent(context, NOTIFICATION_COMPLETE_SOURCE, "Displayed");
                } else {
                    return Result.success();
                }

                break;
            case BACKUP_INCOMPLETE_REMINDER:
                // Posts only while either pending count is positive, which the branch choice in
                // buildIncompleteBackupMessage relies on.
                if((Integer) SyncSetting.NumberPendingPhotos.getValue(context) > 0
                    || (Integer) SyncSetting.NumberPendingVideos.getValue(context) > 0) {
                    notification = buildNotification(NOTIFICATION_REMAINING_SOURCE,
                            expandReminderTemplate(context, buildIncompleteBackupMessage(context)), notificationId, "");
                    recordNotificationEvent(context, NOTIFICATION_REMAINING_SOURCE, "Displayed");
                } else {
                    return Result.success();
                }
                break;
            // Any other type posts nothing, for example 0 when the input data has no "type" value.
            default:
                return Result.success();
            }

            notificationManager.notify(LocalNotifications.class.getSimpleName(), notificationId, notification);

            return Result.success();
        }

        /**
         * The base constructor passes this as the importance argument when it creates the
         * notification channel.
         */
        @Override
        public int getWorkType()
        {
            return 3;
        }
    }
}
