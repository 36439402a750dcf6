/*
 * Ties app-wide lifecycle events to analytics and local reminder scheduling. On create it
 * registers itself with the LocalNotificationUtil singleton. Going to the background tracks an
 * AppBackgrounded event and schedules the incomplete-backup reminder. Coming to the foreground
 * records the launch time, reschedules that reminder and tracks AppLaunched unless
 * IsFirstAppLaunch is set. Notifications from LocalNotificationUtil choose which reminder to
 * schedule from the DataType argument.
 */
package com.renratro.android.mediabackup.vault;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.renratro.android.home.sync.util.LocalNotificationUtil;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEvent;
import com.renratro.android.mediabackup.vault.notifications.LocalNotifications;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AnalyticsTracker;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class AppLifecycleObserver implements LifecycleObserver, Observer {

    public final Logger logger = LoggerFactory.getLogger(AppLifecycleObserver.class);

    public Context context;


    public AppLifecycleObserver(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // This registration routes LocalNotificationUtil's notifications to update.
        LocalNotificationUtil.getInstance().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        // An exception from tracking or scheduling is logged without the exception itself and then
        // swallowed; a tracking failure also skips the scheduling step.
        try {
            AnalyticsTracker.trackEvent(context, UIEvent.AppBackgrounded.toString(), new HashMap<>(2));
            LocalNotifications.scheduleIncompleteBackupReminder(context);
        } catch (Exception e) {
            logger.error("Exception while sending app backgrounded event from AppLifecycleObserver");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        // Unlike the background path, these two steps are outside a try block, so their exceptions
        // propagate to the caller.
        UISetting.LastAppLaunch.setValue(context, System.currentTimeMillis());
        LocalNotifications.scheduleIncompleteBackupReminder(context);
        // Tracking is skipped while IsFirstAppLaunch is true; the unboxing expects the setting
        // never to return null.
        if (!(Boolean) UISetting.IsFirstAppLaunch.getValue(context)) {
            try {
                AnalyticsTracker.trackEvent(context, UIEvent.AppLaunched.toString(), new HashMap<>(2));
            } catch (Exception e) {
                logger.error("Exception while sending app launch event from AppLifecycleObserver");
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Notifications from any other Observable are ignored, and the cast below expects arg to
        // be a DataType.
        if (!(o instanceof LocalNotificationUtil)) {
            return;
        }

        LocalNotificationUtil.DataType dataType = (LocalNotificationUtil.DataType) arg;
        if (LocalNotificationUtil.DataType.TYPE_BACKUP_REMINDERS_COMPLETE.equals(dataType)) {
            LocalNotifications.scheduleBackupCompleteReminder(context);
        } else if (LocalNotificationUtil.DataType.TYPE_BACKUP_REMINDERS_INCOMPLETE.equals(dataType)) {
            LocalNotifications.scheduleIncompleteBackupReminder(context);
        } else if (LocalNotificationUtil.DataType.TYPE_STORAGE_SUBSCRIPTION_REMINDER.equals(dataType)) {
            // The subscription reminder is scheduled only when isTagIdle returns true for this tag
            // and feature flag resource; DataType values not listed here do nothing.
            if (LocalNotifications.isTagIdle(context, "scheduleSubscriptionReminderNotification", com.renratro.android.mediabackup.vault.att.R.bool.feature_storage_notification)) {
                LocalNotifications.scheduleSubscriptionReminder(context);
            }
        }
    }

}
