package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;

import java.util.Calendar;

/**
 * Seasonal look of the app (winter holiday splash and banner, all of December) and the screens
 * reached at usage milestones (throwbacks opened often, a style saved, much space to free).
 */
public final class ScreenViewTracker {
    public static volatile Boolean holidaySeason;

    /**
     * Decides once per process whether the holiday look applies, so all screens agree.
     */
    public static void init(Context context) {
        holidaySeason = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER;
    }

    public static boolean isHolidaySeason(Context context) {
        if (holidaySeason == null) {
            init(context);
        }
        return holidaySeason;
    }

    public static boolean isBannerEnabled(Context context) {
        return isHolidaySeason(context);
    }

    public static void trackScreen(Context context, UIEventScreen screen) {
        UiEventTracker.logScreenShownSimple(context, screen);
    }
}
