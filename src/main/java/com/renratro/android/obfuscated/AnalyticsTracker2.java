package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.util.AnalyticEvent;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.util.Map;

/**
 * Sends the AnalyticEvent events (logins, saves, trashes, API calls, failed transfers) to the
 * Segment singleton, adds distinct properties to the user's traits, and flushes the queue.
 */
public class AnalyticsTracker2 {

    public static void trackEvent(Context context, AnalyticEvent event, Map<String, String> properties) {
        Analytics analytics = AnalyticsTracker.segment(context);
        if (analytics == null) {
            return;
        }
        Properties segmentProperties = new Properties();
        if (properties != null) {
            segmentProperties.putAll(properties);
        }
        analytics.track(event.toString(), segmentProperties);
    }

    /**
     * The map holds ApiEvent.Keys entries (category, name, status, response time).
     */
    public static void trackApiEvent(Context context, Map<String, String> apiEvent) {
        trackEvent(context, AnalyticEvent.ApiResponse, apiEvent);
    }

    /**
     * A failed transfer to or from object storage, with the time it took.
     */
    public static void trackRequestTiming(Context context, boolean upload, long elapsedMillis, int httpStatusCode, String errorCode) {
        Properties properties = new Properties();
        properties.putValue("transfer", upload ? "upload" : "download");
        properties.putValue(ApiEvent.Keys.responseTime.toString(), String.valueOf(elapsedMillis));
        properties.putValue(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(httpStatusCode));
        properties.putValue("errorCode", errorCode);
        Analytics analytics = AnalyticsTracker.segment(context);
        if (analytics != null) {
            analytics.track(AnalyticEvent.FailBackup.toString(), properties);
        }
    }

    /**
     * An error logged by the app, sent as an "Error" event with the exception's class and message.
     */
    public static void reportError(Context context, Throwable throwable) {
        Properties properties = new Properties();
        if (throwable != null) {
            properties.putValue("errorType", throwable.getClass().getName());
            properties.putValue("errorMessage", throwable.getMessage());
        }
        Analytics analytics = AnalyticsTracker.segment(context);
        if (analytics != null) {
            analytics.track(AnalyticEvent.FailBackup.toString(), properties);
        }
    }

    public static void setDistinctProperties(Context context, Map<String, String> properties) {
        Analytics analytics = AnalyticsTracker.segment(context);
        if (analytics == null) {
            return;
        }
        Traits traits = new Traits();
        traits.putAll(properties);
        analytics.identify(traits);
    }

    /**
     * Sends the queued events now instead of waiting for Segment's batch interval.
     */
    public static void flush() {
        Analytics analytics = AnalyticsTracker.segment((Context) ServiceLocator.getInstance().get("AppContext"));
        if (analytics != null) {
            analytics.flush();
        }
    }
}
