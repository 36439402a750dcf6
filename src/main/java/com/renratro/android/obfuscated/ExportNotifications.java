package com.renratro.android.obfuscated;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * The notification shown while the editor writes its export, so the user sees the save going on
 * when leaving the editor. It is enabled when the app declares the notification permission;
 * EditorActivity then asks for that permission (Android 13 and later) before the export.
 */
public final class ExportNotifications {

    private static final String CHANNEL_ID = "imgly_export";
    private static final int NOTIFICATION_ID = 0x1e5a;

    private ExportNotifications() {
    }

    public static boolean isEnabled() {
        Context context = PesdkUtils.getContext();
        return context != null && PermissionRequests.isPermissionRequested(context, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Shows the ongoing "saving" notification, if the user allows notifications.
     */
    public static void showExportRunning(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) {
            return;
        }
        // Channels exist from API 26; creating an existing channel again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelFactory.createChannel(CHANNEL_ID,
                    context.getString(R.string.imgly_export_notification_channel), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.imgly_export_notification_title))
                .setProgress(0, 0, true)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        try {
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            // The permission was taken back between the check and the post; the export goes on.
        }
    }

    public static void cancel(Context context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }
}
