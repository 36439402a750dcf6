/*
 * Shows the current weekly goal task as a gallery card. The host sets the task manager and a
 * TaskItem before the view is created. onCreateView produces no view without a task item;
 * otherwise it registers as a listener, swaps in the manager's copy of the item by id, and binds
 * it. Each onTasksLoaded call replaces the item with the same id and rebinds, so the text, colours
 * and click target follow the manager's data. Clicks read the TaskItem stored as the card's tag
 * and, depending on its state and ctaUrl, mark an empty task, open the album title dialog, or
 * launch an optimize screen.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.OptimizeCategoryActivity;
import com.renratro.android.mediabackup.vault.activity.OptimizeGroupedImagesActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.dialog.AlbumTitleDialog;
import com.renratro.android.mediabackup.vault.model.TaskItem;
import com.renratro.android.mediabackup.vault.notifications.LocalNotifications;
import com.renratro.android.mediabackup.vault.util.weeklygoals.GalleryOfferWeeklyGoalTaskManager;
import com.renratro.android.mediabackup.vault.util.weeklygoals.WeeklyGoalObserver;
import com.renratro.android.mediabackup.vault.util.weeklygoals.WeeklyGoals;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.UserTaskDatabase;
import com.fullstory.FS;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryOfferCardTaskFragment extends AbstractGalleryOffer.CardFragment implements
        GalleryOfferWeeklyGoalTaskManager.TaskItemsListener {
    // region member variables
    public ImageView thumbnailView;
    public TextView titleView;
    public TextView descriptionView;
    public TextView stateView;
    public TextView ctaView;
    public CardView cardView;

    public final Logger logger3 = LoggerFactory.getLogger(GalleryOfferCardTaskFragment.class);

    // endregion
    public GalleryOfferWeeklyGoalTaskManager taskManager;
    public TaskItem taskItem;
    /**
     * Holds the task states already logged as shown, so a preview event is logged once per state
     * rather than on every rebind. For example, binding New three times logs one event, and moving
     * to Complete logs one more.
     */
    public Set<Integer> shownStates;

    public GalleryOfferCardTaskFragment() {
        super();
        // Set in the constructor so the tag exists before any view is created.
        previewTag = "WeeklyGoalCardPreview";
        shownStates = new HashSet<>();
    }

    @NonNull
    public final HashMap<String, String> buildAnalyticsParams(TaskItem taskItem) {
        return new HashMap<String, String>() {{
            put("weeklyGoalType", taskItem.getCtaUrl());
            put("weeklyGoalState", WeeklyGoals.stateFromValue(taskItem.getState()).name());
        }};
    }

    /**
     * Null when the host has not set a task.
     */
    public String getTaskId() {
        return taskItem != null ? taskItem.getId() : null;
    }

    /**
     * Reads the item from the tag rather than the field, so the click acts on the item the card
     * last bound.
     */
    public final void handleCardClick(Context context, View view) {
        if (view.getTag() != null && view.getTag() instanceof TaskItem) {
            TaskItem taskItem = (TaskItem) view.getTag();
            final String ctaUrl = taskItem.getCtaUrl();
            // The reminder is rescheduled on every click, whatever the task's state.
            LocalNotifications.rescheduleWeeklyGoalsReminder(view.getContext(), ctaUrl);
            final HashMap<String, String> analyticsParams = new HashMap<>();
            analyticsParams.putAll(buildAnalyticsParams(taskItem));
            analyticsParams.put("weeklyGoalType", taskItem.getCtaUrl());
            analyticsParams.put("weeklyGoalState", WeeklyGoals.stateFromValue(taskItem.getState()).name());
            // Logged with false as the click event; bindTaskItem logs the shown event with true.
            UiEventTracker.logCardEvent(context, UIView.WeeklyGoal.name(), UIEventScreen.Gallery, analyticsParams, false);
            // For an empty task that is already visited, the click only logs and reschedules.
            // Otherwise observers get GO_TO_OPTIMIZE, the task is saved, and DATA_CHANGED is sent
            // after the save so reloads see the stored change.
            if (taskItem.getState() == WeeklyGoals.States.Empty.getValue()) {
                if (taskItem.isVisited()) {
                    return;
                }
                WeeklyGoalObserver.getInstance().notifyDataChanged(WeeklyGoalObserver.DataType.TYPE_GO_TO_OPTIMIZE);
                UserTaskDatabase.getInstance().saveTask(taskItem.getId(), null, Boolean.TRUE, null);
                WeeklyGoalObserver.getInstance().notifyDataChanged(WeeklyGoalObserver.DataType.TYPE_DATA_CHANGED);
            } else if (taskItem.getState() != WeeklyGoals.States.Complete.getValue() && "CloudAlbums".equals(
                    ctaUrl)) {
                // An unfinished CloudAlbums goal opens the album creation dialog, with the weekly
                // goal as its source.
                final AlbumTitleDialog dialog = new AlbumTitleDialog(getActivity(), UIView.CreateNewAlbum, UIEventScreen.Gallery,
                        null, null);
                dialog.setSource(UIView.WeeklyGoal.name());
                dialog.show();
            } else if (taskItem.getState() != WeeklyGoals.States.Complete.getValue()) {
                // Maps the goal type to a screen and title. Any other ctaUrl leaves activityClass
                // null, so the click does nothing beyond logging and rescheduling, which is also
                // all a completed task gets.
                Class<?> activityClass = null;
                String screenTitle = null;
                if ("BlurryImages".equals(ctaUrl)) {
                    activityClass = OptimizeCategoryActivity.class;
                    screenTitle = getString(R.string.blurry_photos);
                } else if ("Screenshots".equals(ctaUrl)) {
                    activityClass = OptimizeCategoryActivity.class;
                    screenTitle = getString(R.string.explore_display_name_screenshots);
                } else if ("SimilarImages".equals(ctaUrl)) {
                    activityClass = OptimizeGroupedImagesActivity.class;
                    screenTitle = getString(R.string.similar_photos);
                }
                if (activityClass != null) {
                    // A failure to start the screen is logged with the ctaUrl instead of
                    // propagating out of the click.
                    try {
                        final Intent intent = new Intent(context, activityClass);
                        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", screenTitle);
                        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", false);
                        // The goal type doubles as the optimize image tag that selects the
                        // category to show.
                        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", ctaUrl);
                        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", UIView.WeeklyGoal.name());
                        startActivity(intent);
                    } catch (Exception e) {
                        logger3.f("Exception starting activity - invalid optimize tag: " + ctaUrl);
                    }
                }
            }
        }
    }

    public void setTaskManager(GalleryOfferWeeklyGoalTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public void setTaskItem(TaskItem taskItem) {
        this.taskItem = taskItem;
    }

    /**
     * Does nothing until both a context and a task exist, and relies on the view fields found in
     * onCreateView.
     */
    public void bindTaskItem() {
        Context context = getContext();
        if (context == null || taskItem == null) {
            return;
        }
        if (!shownStates.contains(taskItem.getState())) {
            UiEventTracker.logCardEvent(context, UIView.WeeklyGoal.name(), UIEventScreen.Gallery, buildAnalyticsParams(taskItem),
                    true);
            shownStates.add(taskItem.getState());
        }
        FS.Resources_setImageResource(thumbnailView, taskItem.getImageId());
        titleView.setText(R.string.weekly_goals_weekly_challenge);
        descriptionView.setText(taskItem.getMessage());
        stateView.setText(taskItem.getStateMessage());
        final String ctaText = taskItem.getCtaMessage();
        // Three presentations: Complete shows a neutral CTA and the badge with the completed tint;
        // New shows an underlined main-colour CTA and the badge with the new tint; any other state
        // hides the badge and underlines the CTA unless the task was visited.
        if (taskItem.getState() == WeeklyGoals.States.Complete.getValue()) {
            ctaView.setText(ctaText);
            ctaView.setTextColor(ContextCompat.getColor(context, com.renratro.android.mediabackup.vault.att.R.color.weekly_goal_neutral));
            stateView.setVisibility(View.VISIBLE);
            stateView.setBackgroundTintList(
                    getResources().getColorStateList(com.renratro.android.mediabackup.vault.att.R.color.weekly_goal_completed, context.getTheme()));
        } else if (taskItem.getState() == WeeklyGoals.States.New.getValue()) {
            ctaView.setText(Html.fromHtml("<u>" + ctaText + "</u>"));
            ctaView.setTextColor(ContextCompat.getColor(context, com.renratro.android.mediabackup.vault.att.R.color.main_color));
            stateView.setBackgroundTintList(
                    getResources().getColorStateList(com.renratro.android.mediabackup.vault.att.R.color.weekly_goal_new, context.getTheme()));
            stateView.setVisibility(View.VISIBLE);
        } else {
            if (taskItem.isVisited()) {
                ctaView.setText(ctaText);
                ctaView.setTextColor(ContextCompat.getColor(context, com.renratro.android.mediabackup.vault.att.R.color.weekly_goal_neutral));
            } else {
                ctaView.setText(Html.fromHtml("<u>" + ctaText + "</u>"));
                ctaView.setTextColor(ContextCompat.getColor(context, com.renratro.android.mediabackup.vault.att.R.color.main_color));
            }
            stateView.setVisibility(View.GONE);
        }
        // The tag holds the item bound now for handleCardClick; the listener captures the context
        // from this bind.
        cardView.setTag(taskItem);
        cardView.setOnClickListener(view -> handleCardClick(context, view));
    }

    /**
     * Receives all tasks from the task manager, finds the current task (matching by id) and updates it
     */
    @Override
    public void onTasksLoaded(List<TaskItem> items) {
        // Updates are ignored while detached, when the list is empty, or before a task is set.
        if (getContext() == null || CollectionUtils.isEmpty(items) || taskItem == null) {
            return;
        }
        for (TaskItem item : items) {
            // Matches by id, so any matching item replaces the current one and triggers a rebind.
            if (item.getId().equals(taskItem.getId())) {
                setTaskItem(item);
                bindTaskItem();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // The base class's view is not used; this card inflates its own layout.
        super.onCreateView(layoutinflater, viewgroup, bundle);
        View view = layoutinflater.inflate(com.renratro.android.mediabackup.vault.att.R.layout.fragment_header_weekly_goals, viewgroup, false);
        final Context context = getContext();
        if (context == null || view == null) {
            return null;
        }
        // With no task the card produces no view and does not register with the manager.
        if (taskItem == null) {
            return null;
        }
        // Stays registered until onDestroy, so task updates can arrive while the fragment is not
        // visible.
        taskManager.addListener(this);

        cardView = view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.card);
        thumbnailView = view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.ic_thumbnail);
        titleView = view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.tv_title);
        descriptionView = view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.tv_description);
        stateView = view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.tv_state);
        ctaView = view.findViewById(com.renratro.android.mediabackup.vault.att.R.id.tv_cta);
        if (taskManager != null) {
            String taskId = null;
            if (bundle != null && taskItem == null) {
                // attempt to restore the id from the saved state
                taskId = bundle.getString("taskId");
            } else if (taskItem != null) {
                taskId = taskItem.getId();
            }

            // Prefers the manager's current copy of the task with this id; when none is found, the
            // item set by the host is kept.
            TaskItem foundTaskItem = taskManager.findTaskItem(taskId);
            if (foundTaskItem != null) {
                setTaskItem(foundTaskItem);
            }
        }
        bindTaskItem();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskManager != null) {
            taskManager.removeListener(this);
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        return ResourceUtils.getBooleanResource(context, com.renratro.android.mediabackup.vault.att.R.bool.feature_weekly_goals);
    }

    /**
     * Nothing is loaded here; data arrives through setTaskItem and onTasksLoaded.
     */
    @Override
    public void onOfferShown(Context context) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the id in case we're getting recreated by the fragment
        // manager
        if (taskItem != null) {
            // Only the id is saved, and it is looked up in the manager again after the fragment is
            // recreated.
            outState.putString("taskId", taskItem.getId());
        }
    }

    @Override
    public long getStableId() {
        // Derived from the task id's hash so the same task keeps one id across updates; without a
        // task it falls back to the base id.
        return taskItem != null ? taskItem.getId().hashCode() : super.getStableId();
    }
}
