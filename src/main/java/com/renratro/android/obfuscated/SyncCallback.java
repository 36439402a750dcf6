/*
 * Builds the foreground notification that a backup worker runs under, and tells the app's screens
 * when a backup pass ends. getForegroundInfo first makes sure the low-importance channel exists on
 * Android 8 and later, then builds an ongoing notification and wraps it in a ForegroundInfo.
 * startForeground and promoteToForeground both hand that ForegroundInfo to the worker.
 * onBackupFinished sends a local broadcast, which only receivers in this process get.
 */
package com.renratro.android.obfuscated;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;

import com.renratro.android.mediabackup.vault.R;

/**
 * The sync run's link to the outside: the foreground notification of a running backup, and the
 * badge update once a backup pass ended. Registered as bean BeanKey.SYNC_CALLBACK
 * and built by SyncWorkerImplementation.createCallback.
 */
public class SyncCallback {
    /**
     * Every ForegroundInfo built here carries this id, so each call replaces the one notification
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1101;
    public static final String CHANNEL_ID = "sync_backup_progress";
    public final Context context;

    public SyncCallback(Context context) {
        // The application context is kept, so the callback never holds on to the component that
        // built it.
        this.context = context.getApplicationContext();
    }

    public ForegroundInfo getForegroundInfo() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8 (O). Creating a channel whose id already
        // exists makes no second channel, so this can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing keeps the user from swiping the notification away while the backup runs.
        // Only-alert-once keeps repeated posts under the same id silent.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.new_backup_dialog_progress_header))
                .setSmallIcon(R.drawable.sync_notification_success)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        // From Android 10 (Q) the foreground service type can be passed, here data sync. Older
        // versions take the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new ForegroundInfo(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        }
        return new ForegroundInfo(NOTIFICATION_ID, notification);
    }

    public void startForeground(ListenableWorker worker) {
        // The returned future is not waited for, so this can return before the worker is actually
        // in the foreground.
        worker.setForegroundAsync(getForegroundInfo());
    }

    public void promoteToForeground(ListenableWorker worker) {
        startForeground(worker);
    }

    /**
     * A backup pass is over: the launcher badge recounts what is still pending.
     */
    public void onBackupFinished(boolean success) {
        // The action string has to match the one the badge receiver registers for.
        // LocalBroadcastManager delivers it only within this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.renratro.android.home.intent.sync.action.UpdateBadge"));
    }
}
