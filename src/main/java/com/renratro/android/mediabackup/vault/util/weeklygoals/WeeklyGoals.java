/*
 * Describes one dated weekly challenge: its type name, time window, text for each state, icon and
 * a fixed progress value. The four nested subclasses supply the texts, icon and progress for one
 * goal type each, so callers give only the window. isActiveAt and isExpiredAt judge the window,
 * and the state-based getters choose what a card shows. Goals sort by start time but are equal by
 * name and window, and the derived key identifies their stored state.
 */
package com.renratro.android.mediabackup.vault.util.weeklygoals;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.R;

import java.util.Locale;
import java.util.Objects;

public class WeeklyGoals implements Comparable<WeeklyGoals>{

    /**
     * The integer values are what the task database stores and returns. Default marks a stored
     * value that the loader ignores.
     */
    public enum States {

        New(2), Complete(1), Empty(-1), Default(0);

        private final int mValue;

        States(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Goal type names. The subclasses also use them as analytics keys, and the loader uses them to
     * look up group data in the storage cache.
     */
    public static final String TYPE_SCREENSHOT = "Screenshots";
    public static final String TYPE_SIMILAR_IMAGES = "SimilarImages";
    public static final String TYPE_BLURRY_IMAGES = "BlurryImages";
    public static final String TYPE_CLOUD_ALBUMS = "CloudAlbums";

    public final String key;
    public final String analyticsKey;
    public final long startMillis;
    public final long endMillis;
    public final String name;
    public final String title;
    public final String newMessage;
    public final String completeMessage;
    public final String emptyMessage;
    public final String ctaMessage;
    @DrawableRes
    public final int iconRes;
    public final float progress;

    public WeeklyGoals(@NonNull String name, @NonNull String title,
                       @NonNull String newMessage,
                       @NonNull String completeMessage,
                       @Nullable String emptyMessage,
                       @NonNull String ctaMessage,
                       @Nullable String analyticsKey,
                       @DrawableRes int iconRes, long startDate, long endDate, float progress) {
        // For example, name "CloudAlbums" with start 100 and end 200 gives
        // "task_cloudalbums_100_200". Changing either date yields a new key, and so a separate
        // stored state.
        this.key = "task_" + name.toLowerCase(Locale.ROOT) + "_" + startDate + "_" + endDate;
        this.name = name;
        this.title = title;
        this.newMessage = newMessage;
        this.completeMessage = completeMessage;
        this.emptyMessage = emptyMessage;
        this.ctaMessage = ctaMessage;
        this.analyticsKey = analyticsKey;
        this.startMillis = startDate;
        this.endMillis = endDate;
        this.iconRes = iconRes;
        this.progress = progress;
    }

    /**
     * Any value other than New's or Complete's, including Default's 0, maps to Empty.
     */
    public static States stateFromValue(int value) {
        if (value == States.New.getValue()) return States.New;
        if (value == States.Complete.getValue()) return States.Complete;
        return States.Empty;
    }

    /**
     * Both bounds are inclusive, and a bound of 0 is open. For example, with start 100 and end 200
     * the goal is active at 100 and 200 but not at 99 or 201.
     */
    public boolean isActiveAt(long millis) {
        return ((startMillis <= millis || startMillis == 0) && (endMillis >= millis || endMillis == 0));
    }

    /**
     * Only a nonzero end that has passed counts. A goal that has not begun is neither active nor
     * expired, and an end of 0 never expires. With end 200, the goal is expired at 201 but not at
     * 200.
     */
    public boolean isExpiredAt(long millis) {
        return (endMillis != 0 && endMillis < millis);
    }

    /**
     * Orders by start time only, so two goals with the same start compare as 0 even when equals is
     * false. A null argument also compares as 0.
     */
    @Override
    public int compareTo(WeeklyGoals o) {
        if (o == null) {
            return 0;
        }
        if (startMillis == o.startMillis) {
            return 0;
        }
        return startMillis > o.startMillis? 1 : -1;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Default yields null. Empty may also yield null, since the constructor accepts a null empty
     * message.
     */
    public String getMessage(States state) {
        if (state == States.New) {
            return newMessage;
        }
        if (state == States.Complete) {
            return completeMessage;
        }
        if (state == States.Empty) {
            return emptyMessage;
        }
        return null;
    }

    /**
     * The third argument is display text, which LoadTasksTask fills with another goal's formatted
     * start date. Complete uses the complete text only when that date is present. Empty shows the
     * empty message until the reward is credited, then the complete text if the date is present.
     * Every other case, including Default, yields an empty string.
     */
    public String getDescription(Context context, States state, String weeklyGoalsTitle, boolean rewardCredited) {
        if (state == States.New) {
            return ctaMessage;
        }
        if (state == States.Complete && weeklyGoalsTitle != null) {
            return context.getString(R.string.weekly_goals_cta_complete_message, weeklyGoalsTitle);
        }
        if (state == States.Empty) {
            if (!rewardCredited) {
                return context.getString(R.string.weekly_goals_cta_empty_message);
            } else if (weeklyGoalsTitle != null) {
                return context.getString(R.string.weekly_goals_cta_complete_message, weeklyGoalsTitle);
            }
        }
        return "";
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }

    public String getName() {
        return name;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Complete and Empty share one finished-goal icon. New and Default use the goal's own icon.
     */
    @DrawableRes
    public int getIconRes(States state) {
        return (state == States.Complete || state == States.Empty)
               ? com.renratro.android.mediabackup.vault.att.R.drawable.ic_weekly_goal_complete
               : iconRes;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public long getStartMillis() {
        return startMillis;
    }

    /**
     * Hashing and equality use only the name and window, the same parts the key is built from, so
     * texts, icon and progress do not affect identity.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, startMillis, endMillis);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WeeklyGoals)) return false;

        WeeklyGoals that = (WeeklyGoals) o;
        return startMillis == that.startMillis
               && endMillis == that.endMillis
               && name.equals(that.name);
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "name='" + name + '\'' +
                ", startDate='" + startMillis + '\'' +
                ", endDate='" + endMillis + '\'' +
                '}';
    }

    /**
     * Fills every field except the window from string resources. Here and in the other three
     * subclasses, the analytics key is the type name itself.
     */
    public static final class ScreenshotsGoal extends WeeklyGoals {

        public ScreenshotsGoal(Context context, long startDate, long endDate) {
            super(TYPE_SCREENSHOT, context.getString(R.string.weekly_goals_weekly_challenge),
                  context.getString(R.string.weekly_goals_screenshot_new_message),
                  context.getString(R.string.weekly_goals_screenshot_complete_message),
                  context.getString(R.string.weekly_goals_screenshot_empty_message),
                  context.getString(R.string.weekly_goals_screenshot_cta_message), TYPE_SCREENSHOT,
                  com.renratro.android.mediabackup.vault.att.R.drawable.ic_weekly_goal_screenshot_blurry, startDate, endDate, 0.1f);
        }
    }

    /**
     * Follows the same pattern, with similar-photo texts and a progress value of 0.3.
     */
    public static final class SimilarImagesGoal extends WeeklyGoals {

        public SimilarImagesGoal(Context context, long startDate, long endDate) {
            super(TYPE_SIMILAR_IMAGES, context.getString(R.string.weekly_goals_weekly_challenge),
                  context.getString(R.string.weekly_goals_similar_photo_new_message),
                  context.getString(R.string.weekly_goals_similar_photo_complete_message),
                  context.getString(R.string.weekly_goals_similar_photo_empty_message),
                  context.getString(R.string.weekly_goals_similar_photo_cta_message), TYPE_SIMILAR_IMAGES,
                  com.renratro.android.mediabackup.vault.att.R.drawable.ic_weekly_goal_similar_photos, startDate, endDate, 0.3f);
        }
    }

    /**
     * Reuses the screenshot goal's icon resource and sets a progress value of 0.4.
     */
    public static final class BlurryImagesGoal extends WeeklyGoals {
        public BlurryImagesGoal(Context context, long startDate, long endDate) {
            super(TYPE_BLURRY_IMAGES, context.getString(R.string.weekly_goals_weekly_challenge),
                  context.getString(R.string.weekly_goals_blurry_new_message),
                  context.getString(R.string.weekly_goals_blurry_complete_message),
                  context.getString(R.string.weekly_goals_blurry_empty_message),
                  context.getString(R.string.weekly_goals_blurry_cta_message), TYPE_BLURRY_IMAGES,
                  com.renratro.android.mediabackup.vault.att.R.drawable.ic_weekly_goal_screenshot_blurry, startDate, endDate, 0.4f);
        }
    }

    /**
     * Cloud album goals are exempt from the group-count check in LoadTasksTask, so they show as
     * New until they are completed.
     */
    public static final class CloudAlbumsGoal extends WeeklyGoals {

        public CloudAlbumsGoal(Context context, long startDate, long endDate) {
            super(TYPE_CLOUD_ALBUMS, context.getString(R.string.weekly_goals_weekly_challenge),
                  context.getString(R.string.weekly_goals_album_new_message),
                  context.getString(R.string.weekly_goals_album_complete_message),
                  context.getString(R.string.weekly_goals_album_empty_message),
                  context.getString(R.string.weekly_goals_album_cta_message), TYPE_CLOUD_ALBUMS,
                  com.renratro.android.mediabackup.vault.att.R.drawable.ic_weekly_goal_create_an_album, startDate, endDate, 0.2f);
        }
    }
}
