/*
 * Runs as a WorkManager job that walks the stored weekly goals in order and, for the first goal
 * that needs action, either posts a notification or schedules the next reminder for 09:00. The
 * input data gives an optional goal name to skip and a flag that turns the skip on. A goal that is
 * not yet active, or any goal met while the tag is null or the hour is outside 09:00 to 17:00,
 * schedules a reminder and ends the loop. Goals whose task is done are passed over, and any other
 * goal is marked in the task store, logged, announced to observers and shown.
 */
package com.renratro.android.mediabackup.vault.notifications;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.util.weeklygoals.GalleryOfferWeeklyGoalTaskManager;
import com.renratro.android.mediabackup.vault.util.weeklygoals.WeeklyGoalObserver;
import com.renratro.android.mediabackup.vault.util.weeklygoals.WeeklyGoals;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.UserTaskDatabase;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WeeklyGoalNotification$WeeklyGoalNotificationWorker extends LocalNotifications.LocalNotificationWorker {
    /**
     * Both values come from the worker's input data: the flag defaults to false and the tag is
     * null when absent, and a null tag means every pending goal defers to tomorrow's reminder.
     */
    public final boolean shouldSkipTag;
    public final String tag;

    public WeeklyGoalNotification$WeeklyGoalNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
        Data inputData = workerParameters.getInputData();
        this.shouldSkipTag = inputData.getBoolean("shouldSkipTag", false);
        this.tag = inputData.getString("tag");
    }

    /**
     * Needs at least three entries, so a null or shorter array counts as not done; with three or
     * more, it is done if entry 1 or entry 2 equals 1, or entry 0 equals the Complete state value.
     */
    public final boolean isTaskDone(Integer[] taskState) {
        return taskState != null && taskState.length > 2 && (taskState[1].intValue() == 1 || taskState[2].intValue() == 1 || taskState[0].intValue() == WeeklyGoals.States.Complete.getValue());
    }

    // Milliseconds from now until 09:00 on the day of the given time.
    public final long delayUntilNineAm(long timeMillis) {
        // Uses the default time zone, so for a time of 14:30 the target is 09:00 local time that
        // same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // The result is negative if 09:00 of that day has already passed.
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() - System.currentTimeMillis();
    }

    // True when a time is missing or the current hour is outside 09:00-17:00.
    public final boolean isOutsideWorkHours(long startMillis, long endMillis) {
        boolean outside = true;
        // A zero start or end is treated as unset and always reports outside.
        if (startMillis != 0L && endMillis != 0L) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Hours 9 through 16 count as inside and 17:00 onward as outside; the goal's start and
            // end are only checked for zero and are never compared with the current time.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 9 && calendar.get(Calendar.HOUR_OF_DAY) < 17) {
                outside = false;
            }
        }
        return outside;
    }

    @Override // com.renratro.android.mediabackup.vault.notifications.LocalNotifications.LocalNotificationWorker
    public String getChannelName() {
        return this.context.getString(R.string.notification_channel_weekly_goals);
    }

    @Override // com.renratro.android.mediabackup.vault.notifications.LocalNotifications.LocalNotificationWorker
    public int getNotificationId() {
        // Every notification from this worker uses this one id and the same tag, so a later post
        // replaces an earlier one.
        return 56743894;
    }

    @Override // com.renratro.android.mediabackup.vault.notifications.LocalNotifications.LocalNotificationWorker
    public int getWorkType() {
        return 3;
    }

    @Override
    @NonNull
    public ListenableWorker.Result doWork() {
        // With the feature switched off the job reports success without scheduling any further
        // reminder.
        if (!ResourceUtils.getBooleanResource(this.context, com.renratro.android.mediabackup.vault.att.R.bool.feature_weekly_goals)) {
            return ListenableWorker.Result.success();
        }
        List<WeeklyGoals> goalsList = GalleryOfferWeeklyGoalTaskManager.getWeeklyGoals(this.context);
        if (CollectionUtils.isEmpty(goalsList)) {
            return ListenableWorker.Result.success();
        }
        for (WeeklyGoals weeklyGoals : goalsList) {
            if (this.shouldSkipTag && this.tag != null && this.tag.equals(weeklyGoals.getName())) {
                continue;
            }
            if (!weeklyGoals.isActiveAt(System.currentTimeMillis())) {
                // Adding nine hours to the goal start before snapping to 09:00 means a start after
                // 15:00 rolls the reminder to 09:00 of the following day.
                long delay = delayUntilNineAm(weeklyGoals.getStartMillis() + TimeUnit.HOURS.toMillis(9L));
                LocalNotifications.scheduleWeeklyGoalsReminder(this.context, delay, weeklyGoals.getName(), false);
                break;
            }
            // Finished goals are skipped without scheduling anything for them.
            if (isTaskDone(UserTaskDatabase.getInstance().getTaskState(weeklyGoals.getKey()))) {
                continue;
            }
            if (this.tag == null || isOutsideWorkHours(weeklyGoals.getStartMillis(), weeklyGoals.getEndMillis())) {
                // Targets 09:00 on the day 24 hours from now, so a run at 18:00 schedules for
                // about 15 hours later.
                long delay = delayUntilNineAm(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1L));
                LocalNotifications.scheduleWeeklyGoalsReminder(this.context, delay, weeklyGoals.getName(), false);
                break;
            }
            // The store is updated before the notification is posted, and the loop then moves on
            // to the next goal instead of stopping.
            UserTaskDatabase.getInstance().saveTask(weeklyGoals.getKey(), null, null, Boolean.TRUE);
            UiEventTracker.logNotificationSent(this.context, "Displayed", "Weekly Goal Notification - " + weeklyGoals.getName(), this.context.getString(R.string.notification_local_channel));
            WeeklyGoalObserver.getInstance().notifyDataChanged(WeeklyGoalObserver.DataType.TYPE_DATA_CHANGED);
            Notification buildNotification = buildNotification("Weekly Goal Notification - " + weeklyGoals.getName(), this.context.getString(R.string.notification_weekly_goal_new_task), this.notificationId, "");
            this.notificationManager.notify(LocalNotifications.class.getSimpleName(), this.notificationId, buildNotification);
        }
        return ListenableWorker.Result.success();
    }
}
