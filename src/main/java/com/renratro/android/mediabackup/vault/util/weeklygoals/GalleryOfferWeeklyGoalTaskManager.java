/*
 * Builds the weekly goal cards shown as a gallery offer and records when a goal is completed.
 * getWeeklyGoals creates a fixed chain of four dated goals, drops expired ones and sorts them by
 * start time. LoadTasksTask runs off the main thread and turns each goal that is active now into a
 * TaskItem, using the state stored in UserTaskDatabase and the group counts in
 * OptimizeStorageCache. onOfferShown starts that task, keeps the result in taskItems, then
 * notifies the offer listener and the registered TaskItemsListeners. completeWeeklyGoal writes the
 * Complete state and pings WeeklyGoalObserver.
 */
package com.renratro.android.mediabackup.vault.util.weeklygoals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.fragment.AbstractGalleryOffer;
import com.renratro.android.mediabackup.vault.model.TaskItem;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.GroupData;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.UserTaskDatabase;
import com.google.android.gms.common.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class GalleryOfferWeeklyGoalTaskManager extends AbstractGalleryOffer {

    /**
     * Callback for a finished load. It receives null when the context was gone or no goal
     * remained.
     */
    public interface TaskItemsListener {

        void onTasksLoaded(List<TaskItem> taskItemList);

    }

    /**
     * Holds the context only weakly, so a pending load does not keep it alive. The listener is
     * held strongly.
     */
    public static class LoadTasksTask extends AsyncTask<Void, Void, List<TaskItem>> {
        public final WeakReference<Context> contextRef;
        public final TaskItemsListener listener;

        public LoadTasksTask(Context context, TaskItemsListener listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        /**
         * Builds one card per goal active now. The stored state row holds the state value at index
         * 0, and index 1 is 1 once the reward was credited. Only a stored Complete survives; any
         * other stored value is recomputed below.
         */
        @Override
        public List<TaskItem> doInBackground(Void... voids) {
            Context context = contextRef.get();
            if (context == null) return null;

            List<TaskItem> taskItems = new ArrayList<>();
            List<WeeklyGoals> weeklyGoalsList = getWeeklyGoals(context);
            // Listeners get null, not an empty list, when no goal is left or the context was
            // released.
            if (weeklyGoalsList == null || weeklyGoalsList.isEmpty()) return null;

            int length = weeklyGoalsList.size();
            for (int i = 0; i < length; i++) {
                WeeklyGoals weeklyGoal = weeklyGoalsList.get(i);

                // Read once per goal, so a goal whose window ends during the loop is judged
                // against the newer time.
                long currentTime = System.currentTimeMillis();
                if (!weeklyGoal.isActiveAt(currentTime)) {
                    continue;
                }

                String taskKey = weeklyGoal.getKey();
                String groupName = weeklyGoal.getName();
                // Cloud album goals skip the group-count check below, so they are New unless a
                // Complete is stored.
                boolean isCloudAlbums = WeeklyGoals.TYPE_CLOUD_ALBUMS.equals(groupName);

                WeeklyGoals.States taskState = null;
                boolean rewardCredited = false;

                Integer[] state = UserTaskDatabase.getInstance().getTaskState(taskKey);
                if (state != null) {
                    rewardCredited = state[1] == 1;
                    if (state[0] != WeeklyGoals.States.Default.getValue()) {
                        taskState = WeeklyGoals.stateFromValue(state[0]);
                    }
                }

                // For example, a Screenshots goal with no stored row, or with a stored New, and a
                // group count of 2 becomes Empty. With a count of 3 or more, or as a cloud album
                // goal, it becomes New.
                if (taskState != WeeklyGoals.States.Complete) {
                    if (!isCloudAlbums && !hasEnoughProgress(groupName)) {
                        taskState = WeeklyGoals.States.Empty;
                    } else {
                        taskState = WeeklyGoals.States.New;
                    }
                }

                // Another goal that is not active now; its start date is shown in the description.
                WeeklyGoals filterWeeklyGoal = null;
                // Another goal's date is looked up only for Complete or Empty cards, and only when
                // the list holds more than this goal.
                if (taskState != WeeklyGoals.States.New && weeklyGoalsList.size() != 1) {
                    filterWeeklyGoal = findOtherInactiveGoal(weeklyGoalsList, weeklyGoal);
                }
                // The description receives that other goal's start date as text. The boolean after
                // the icon is true for cloud album goals or once the storage cache reports it is
                // loaded.
                TaskItem taskItem = new TaskItem(taskKey, weeklyGoal.getTitle(),
                                                 weeklyGoal.getMessage(taskState),
                                                 weeklyGoal.getAnalyticsKey(),
                                                 weeklyGoal.getDescription(context, taskState,
                                                                           filterWeeklyGoal != null
                                                                           ? formatDate(
                                                                                   filterWeeklyGoal.getStartMillis())
                                                                           : null,
                                                                           rewardCredited),
                                                 taskState.getValue(),
                                                 context.getString(taskState == WeeklyGoals.States.Complete
                                                                   ? com.renratro.android.mediabackup.vault.R.string.weekly_goals_state_complete
                                                                   : com.renratro.android.mediabackup.vault.R.string.weekly_goals_state_new),
                                                 weeklyGoal.getIconRes(taskState), isCloudAlbums
                                                 || OptimizeStorageCache.getInstance().isLoaded,
                                                 weeklyGoal.getProgress(), rewardCredited);
                taskItems.add(taskItem);
            }
            return taskItems;
        }

        /**
         * Returns the first goal in list order (start order, once getWeeklyGoals has sorted it)
         * that is not active now and is not the given goal. Expired goals were dropped when the
         * list was built, so a match has not started yet unless one expired in between.
         */
        public final WeeklyGoals findOtherInactiveGoal(List<WeeklyGoals> weeklyGoalsList, WeeklyGoals originalGoal) {
            for (WeeklyGoals weeklyGoals : weeklyGoalsList) {
                if (!weeklyGoals.isActiveAt(System.currentTimeMillis()) && !originalGoal.equals(weeklyGoals)) {
                    return weeklyGoals;
                }
            }
            return null;
        }

        /**
         * Formats a timestamp in the device time zone as the full US English month name, a space
         * and the unpadded day of month.
         */
        public final String formatDate(long date) {
            TimeZone tz = TimeZone.getDefault();

            Calendar cal = Calendar.getInstance(tz, Locale.US);
            cal.setTimeInMillis(date);
            int monthDate = cal.get(Calendar.DATE);

            @SuppressLint("WrongConstant")
            String monthName = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
            return monthName + " " + monthDate;
        }

        /**
         * True only when the storage cache has group data under the goal's name and that group's
         * count is at least three. Missing data counts as not enough.
         */
        public final boolean hasEnoughProgress(String originalGoal) {
            GroupData groupData = OptimizeStorageCache.getInstance().getGroupData(originalGoal);
            if (groupData == null) {
                return false;
            }

            return groupData.getCount() >= 3;
        }

        /**
         * Runs on the main thread after the load. A task cancelled by onOfferShown does not reach
         * here, so its stale result cannot overwrite a newer one.
         */
        @Override
        public void onPostExecute(List<TaskItem> tasks) {
            super.onPostExecute(tasks);
            if (listener != null) {
                listener.onTasksLoaded(tasks);
            }
        }
    }

    /**
     * Synchronized, and rebuilt on every call, reading each goal's strings through the context
     * again. A null context gives null; otherwise the result is a list that may be empty.
     */
    public static synchronized List<WeeklyGoals> getWeeklyGoals(Context context) {
        if (context == null) {
            return null;
        }

        List<WeeklyGoals> weeklyGoals = new ArrayList<>();

        // A window of 6 days, 23 hours and 59 minutes. With the one-minute gap added below, each
        // chained goal starts exactly seven days after the one before it.
        final long oneDayInMillis = TimeUnit.DAYS.toMillis(6) + TimeUnit.HOURS.toMillis(23) + TimeUnit.MINUTES.toMillis(
                59);
        final long oneMinuteInMillis = TimeUnit.MINUTES.toMillis(1);

        // Each following goal starts one minute after the previous one ends.
        WeeklyGoals goal11 = new WeeklyGoals.ScreenshotsGoal(context, 1648011600000L, 1649048340000L);

        long endMillis = goal11.getEndMillis() + oneMinuteInMillis;
        WeeklyGoals goal12 = new WeeklyGoals.CloudAlbumsGoal(context, endMillis, endMillis + oneDayInMillis);

        endMillis = goal12.getEndMillis() + oneMinuteInMillis;
        WeeklyGoals goal13 = new WeeklyGoals.SimilarImagesGoal(context, endMillis, endMillis + oneDayInMillis);

        endMillis = goal13.getEndMillis() + oneMinuteInMillis;
        WeeklyGoals goal14 = new WeeklyGoals.BlurryImagesGoal(context, endMillis, endMillis + oneDayInMillis);

        // A goal is kept until its end time passes. Goals that have not started yet stay in the
        // list, and the loading task treats them as inactive.
        if (!goal11.isExpiredAt(System.currentTimeMillis()))
            weeklyGoals.add(goal11);

        if (!goal12.isExpiredAt(System.currentTimeMillis()))
            weeklyGoals.add(goal12);

        if (!goal13.isExpiredAt(System.currentTimeMillis()))
            weeklyGoals.add(goal13);

        if (!goal14.isExpiredAt(System.currentTimeMillis()))
            weeklyGoals.add(goal14);

        // Sorts by start time through WeeklyGoals.compareTo. The goals are already created in
        // start order.
        Collections.sort(weeklyGoals);
        return weeklyGoals;
    }

    /**
     * Stores Complete for each non-expired goal whose name matches, including one that has not
     * started, and logs one analytics event per match. LoadTasksTask keeps only a stored Complete,
     * so this is what turns a card Complete on the next load.
     */
    public static void completeWeeklyGoal(Context context, @NonNull String goalName,
                                          @Nullable UIEventScreen fromScreen) {
        List<WeeklyGoals> weeklyGoals = getWeeklyGoals(context);
        if (CollectionUtils.isEmpty(weeklyGoals)) {
            return;
        }

        boolean hasNewState = false;
        for (WeeklyGoals weeklyGoal : weeklyGoals) {
            if (weeklyGoal.getName().equals(goalName)) {
                UserTaskDatabase.getInstance().saveTask(weeklyGoal.getKey(), WeeklyGoals.States.Complete.getValue(),
                                                        null, null);
                if (!hasNewState) {
                    hasNewState = true;
                }
                UiEventTracker.logActionPerformed(context, UIEventAction.WeeklyGoalComplete, fromScreen,
                                                   new HashMap<String, String>() {{
                                                       put("weeklyGoalType", weeklyGoal.getName());
                                                       put("weeklyGoalState", WeeklyGoals.States.Complete.name());
                                                       put("source", UIView.WeeklyGoal.name());
                                                   }});
            }
        }

        // Observers get a single data-changed event after all writes, and none when no goal
        // matched.
        if (hasNewState) {
            WeeklyGoalObserver.getInstance().notifyDataChanged(
                    WeeklyGoalObserver.DataType.TYPE_DATA_CHANGED);
        }
    }

    /**
     * Registered task listeners. addListener keeps duplicates out, and it recreates the list if it
     * was set to null.
     */
    public List<TaskItemsListener> listeners = new ArrayList<>();
    /**
     * The load in flight, kept so that a repeated onOfferShown can cancel it.
     */
    public LoadTasksTask loadTask;
    /**
     * Result of the last completed load. It is null before the first load and when that load found
     * no goals.
     */
    public List<TaskItem> taskItems;

    public List<TaskItem> getTaskItems() {
        return taskItems;
    }

    /**
     * Looks up a card by id, which LoadTasksTask sets to the goal key. Returns null when nothing
     * has loaded or no card matches.
     */
    public TaskItem findTaskItem(String key) {
        if (CollectionUtils.isEmpty(taskItems)) {
            return null;
        }

        for (TaskItem taskItem : taskItems) {
            if (taskItem.getId().equals(key)) {
                return taskItem;
            }
        }

        return null;
    }

    @Override
    public boolean isAvailable(Context context) {
        // Availability is read from a boolean resource rather than from the goal data.
        return ResourceUtils.getBooleanResource(context, R.bool.feature_weekly_goals);
    }

    @Override
    public void onOfferShown(Context context) {
        // Cancelling the earlier load keeps its result from arriving after the new one.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new LoadTasksTask(context, new TaskItemsListener() {
            @Override
            public void onTasksLoaded(List<TaskItem> taskItems) {
                // Stored before any callback, so getTaskItems and findTaskItem already return the
                // new list inside those callbacks.
                GalleryOfferWeeklyGoalTaskManager.this.taskItems = taskItems;
                if (listener != null) {
                    // The offer listener learns whether there is at least one card to show.
                    listener.onOfferAction(
                            GalleryOfferWeeklyGoalTaskManager.this,
                            ! CollectionUtils.isEmpty(GalleryOfferWeeklyGoalTaskManager.this.taskItems));
                }
                notifyTaskListeners();
            }
        });
        // As with any AsyncTask, execute must be called from the main thread.
        loadTask.execute();
    }

    public void addListener(TaskItemsListener taskItemsListener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listeners.contains(taskItemsListener)) {
            return;
        }
        listeners.add(taskItemsListener);
    }

    public void removeListener(TaskItemsListener taskItemsListener) {
        // Removing a listener that was never registered does nothing.
        if (listeners == null || ! listeners.contains(taskItemsListener)) {
            return;
        }

        listeners.remove(taskItemsListener);
    }

    /**
     * Passes the current list, which may be null, to every registered listener in registration
     * order.
     */
    public final void notifyTaskListeners() {
        if (listeners == null) {
            return;
        }
        for (TaskItemsListener listener : listeners) {
            listener.onTasksLoaded(taskItems);
        }
    }
}
