package com.renratro.android.mediabackup.vault.fullstory;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * User profile for the session-recording and analytics services, and the launch and "seen" state
 * of campaign notifications.
 */
public class FullStoryHelper {
    /**
     * Account properties, refreshed by collectProperties. Values may be null.
     */
    public static final HashMap<String, Object> properties = new HashMap<>();
    /**
     * App and device properties, refreshed by collectProperties. Values are never null.
     */
    public static final HashMap<String, Object> extraProperties = new HashMap<>();

    public static boolean isEnabled(Context context) {
        return ResourceUtils.getBooleanResource(context, R.bool.feature_fullstory);
    }

    /**
     * Sends the user profile once; with the feature off nothing is recorded, so a later start
     * tries again.
     */
    public static void register(Context context) {
        if (!isEnabled(context)) {
            return;
        }
        updateUser(context);
        FullStorySetting.FullStoryRegistered.setValue(context, true);
    }

    /**
     * Sends the current profile as traits of the analytics user; false when the feature is off.
     */
    public static boolean updateUser(Context context) {
        if (!isEnabled(context)) {
            return false;
        }
        AnalyticsTracker2.setDistinctProperties(context, getProperties(context));
        return true;
    }

    public static synchronized void collectProperties(Context context) {
        properties.clear();
        properties.put("accountId", DeviceSetting.AccountId.getValue(context));
        properties.put("universalId", DeviceSetting.UniversalId.getValue(context));
        properties.put("deviceUniqueId", DeviceSetting.DeviceUniqueId.getValue(context));
        properties.put("planName", DeviceSetting.PlanName.getValue(context));
        properties.put("setupCompleted", DeviceSetting.SetupCompleted.getValue(context));

        extraProperties.clear();
        extraProperties.put("appVersion", appVersion(context));
        extraProperties.put("deviceModel", Build.MODEL);
        extraProperties.put("deviceManufacturer", Build.MANUFACTURER);
        extraProperties.put("osVersion", Build.VERSION.RELEASE);
    }

    /**
     * Both property sets as strings, entries with null values left out.
     */
    public static synchronized Map<String, String> getProperties(Context context) {
        collectProperties(context);
        Map<String, String> result = new HashMap<>();
        for (Map<String, Object> source : new Map[]{properties, extraProperties}) {
            for (Map.Entry<String, Object> entry : source.entrySet()) {
                if (entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return result;
    }

    public static String appVersion(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Clears the unseen flag and asks the badge to refresh.
     */
    public static void markNotificationSeen(Context context) {
        FullStorySetting.HasUnseenNotification.setValue(context, false);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.UpdateBadge"));
    }

    /**
     * The screen that shows a notification: the web view or the popup as its display source asks,
     * otherwise a view intent for its action URL (an app link, or a command when nothing handles
     * it). Null when the notification has no action URL.
     */
    public static Intent getLaunchIntent(Context context, AppNotification notification, boolean launchFromApp) {
        if (TextUtils.isEmpty(notification.actionUrl)) {
            return null;
        }
        Uri uri = Uri.parse(notification.actionUrl);
        Intent intent;
        if (notification.displaySource == AppNotification.DisplaySource.WebView) {
            intent = new Intent(context, AppNotificationWebViewActivity.class).setData(uri);
        } else if (notification.displaySource == AppNotification.DisplaySource.Popup) {
            intent = new Intent(context, AppNotificationPopupActivity.class);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        Bundle bundle = new Bundle(2);
        bundle.putParcelable("com.renratro.android.mediabackup.vault.fullstory.extra.Notification", notification);
        bundle.putBoolean("com.renratro.android.mediabackup.vault.fullstory.extra.LaunchFromApp", launchFromApp);
        intent.putExtra("com.renratro.android.mediabackup.vault.fullstory.extra.Bundle", bundle);
        // Started from the application context or a notification, so it needs its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
