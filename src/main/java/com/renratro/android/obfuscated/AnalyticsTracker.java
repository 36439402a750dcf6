package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.fullstory.FS;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends named UI and app events with their string properties to the Segment singleton. Events whose
 * names are in the tracked list (set once at start from UiEventTracker.trackedEvents) are also
 * written to the FullStory session log.
 */
public class AnalyticsTracker {
    public static final Logger logger = LoggerFactory.getLogger(AnalyticsTracker.class);

    public static volatile List<String> trackedEvents = new ArrayList<>();

    public static void setTrackedEvents(List<String> events) {
        trackedEvents = new ArrayList<>(events);
    }

    public static void trackEvent(Context context, String eventName, Map<String, String> properties) {
        Properties segmentProperties = new Properties();
        if (properties != null) {
            segmentProperties.putAll(properties);
        }
        Analytics analytics = segment(context);
        if (analytics != null) {
            analytics.track(eventName, segmentProperties);
        }
        if (trackedEvents.contains(eventName)) {
            FS.log_d(eventName, String.valueOf(properties));
        }
    }

    /**
     * After an app upgrade: identifies the user again so the new version's events carry the
     * current traits, then sends what is queued.
     */
    public static void refresh() {
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        AnalyticsUtils.identifyUser(context);
        AnalyticsTracker2.flush();
    }

    /**
     * Segment's singleton, or null when none could be set up (no write key), in which case the
     * event is only logged.
     */
    public static Analytics segment(Context context) {
        try {
            return Analytics.with(context);
        } catch (RuntimeException e) {
            logger.d("Segment analytics not available: " + e.getMessage());
            return null;
        }
    }
}
