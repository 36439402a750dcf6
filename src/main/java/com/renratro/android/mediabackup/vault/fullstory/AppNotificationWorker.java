/*
 * Turns one AppNotification, carried as Gson JSON in the work input, into a system tray
 * notification. enqueue serializes the notification and passes it to enqueueConnectedReplacing.
 * doWork drops the notification when login is required but unfinished, hands it to
 * AppNotificationCommandProcessorWorker when display is off, and otherwise caches its content,
 * builds and posts the notification, records it as the last and unseen one, broadcasts a badge
 * update and logs the display. Building resolves a launch intent through FullStoryHelper, attaches
 * a delete broadcast that carries the notification, and may download the tray image synchronously
 * on the worker thread.
 */
package com.renratro.android.mediabackup.vault.fullstory;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.CursorUtils;
import com.renratro.android.obfuscated.StreamUtils;
import com.renratro.android.obfuscated.NotificationCache;
import com.renratro.android.obfuscated.NotificationChannelFactory;
import com.renratro.android.obfuscated.NotificationConstants;
import com.renratro.android.obfuscated.StartupTasks;
import com.fullstory.FS;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppNotificationWorker extends AbstractWorker {
    public static final Logger logger = LoggerFactory.getLogger(AppNotificationWorker.class);

    public AppNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueue(final AppNotification notification) {
        // The notification goes through Gson as a string because WorkManager Data holds only
        // primitives and strings, and within a limited total size.
        String notificationPayload = new Gson().toJson(notification);
        Data data = new Data.Builder().putString("com.renratro.android.mediabackup.vault.fullstory.extra.Notification", notificationPayload).build();
        enqueueConnectedReplacing(AppNotificationWorker.class, data, AbstractWorker.Tag.Misc);
    }

    @NonNull
    @Override
    public Result doWork() {
        String notificationJson = getInputData().getString("com.renratro.android.mediabackup.vault.fullstory.extra.Notification");
        AppNotification notification = new Gson().fromJson(notificationJson, AppNotification.class);
        // When completed setup is required but setup isn't done, the work still reports success,
        // so it is not retried and nothing is shown.
        if (notification.checkLoginCompleted && !(Boolean) DeviceSetting.SetupCompleted.getValue(getApplicationContext())) {
            return Result.success();
        }

        // Silent notifications skip caching and the tray; they are only handed on as commands.
        if (!notification.displayNotification) {
            AppNotificationCommandProcessorWorker.enqueue(notification);
            return Result.success();
        }

        NotificationCache cache = new NotificationCache(getApplicationContext());
        // Caching runs before the entry is posted, so the popup image is already stored under the
        // campaign id when the popup screen reads it.
        cacheContent(cache, notification);

        Notification noti = buildNotification(notification);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StartupTasks.preload();

            // From Android O a channel must exist before posting; the app name is passed for both
            // of the first two arguments, and creating a channel that already exists keeps the
            // user's settings for it.
            NotificationChannel channel = NotificationChannelFactory.createChannel(
                    getApplicationContext().getString(R.string.app_name),
                    getApplicationContext().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            logger.d("AppNotificationService onHandleWork AndroidO");
        }

        //New events are shown using the same NotificationId
        notificationManager.notify(/*tag*/NotificationConstants.TAG, 638038567, noti);

        // Both settings are written before the badge broadcast is sent, so a receiver reading them
        // sees the new values.
        FullStorySetting.LastNotificationId.setValue(getApplicationContext(), notification.campaignId());
        FullStorySetting.HasUnseenNotification.setValue(getApplicationContext(), true);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.UpdateBadge"));

        UiEventTracker.logNotificationShown(getApplicationContext(), UIView.Displayed, notification);

        return Result.success();
    }

    /**
     * Used when no launch intent can be built; a null campaign id leaves the cache untouched.
     */
    public final void deleteCachedContent(NotificationCache notificationCache, final AppNotification notification) {
        String mediaId = notification.campaignId();
        if (mediaId != null) {
            //Lets make sure we removed cached image
            notificationCache.deleteTrayImage(mediaId);

            //Lets make sure we removed cache content
            notificationCache.deleteContent(mediaId);

            //Lets make sure we removed the notification
            notificationCache.deleteNotification(mediaId);
        }
    }

    public final Notification buildNotification(final AppNotification notification) {
        // The bundle carries only the notification, delivered to AppNotificationDeletedReceiver
        // when the user dismisses the entry.
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("com.renratro.android.mediabackup.vault.fullstory.extra.Notification", notification);

        Intent intent = new Intent(getApplicationContext(), AppNotificationDeletedReceiver.class)
                .putExtras(bundle)
                .setAction("com.renratro.android.mediabackup.vault.fullstory.action.NotificationDeleted");
        // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent matching an earlier one
        // (same component, action and data; extras are not compared) gets its extras replaced, so
        // the delete intent always carries the latest notification. FLAG_IMMUTABLE is required
        // when targeting Android 12 and later.
        PendingIntent deleteIntent = PendingIntent
                .getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StartupTasks.preload();

            builder = NotificationChannelFactory
                    .createBuilder(getApplicationContext(), getApplicationContext().getString(R.string.app_name));
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        // A null result leaves the entry without a tap action; by then resolveIntent has either
        // cleared the cache or queued a command.
        Intent resolvedIntent = resolveIntent(getApplicationContext(), notification);
        if (resolvedIntent != null) {
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, resolvedIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent);
            }
        }


        builder.setTicker(notification.message)
                .setWhen(System.currentTimeMillis());

        builder.setColor(getApplicationContext().getColor(com.renratro.android.mediabackup.vault.att.R.color.notification_accent_color));
        // A null or empty title falls back to the app name; the message is shown as it is.
        builder.setContentTitle(TextUtils.isEmpty(notification.title)
                        ? getApplicationContext().getString(R.string.app_name) : notification.title)
                .setContentText(notification.message);
        builder.setStyle(buildStyle(notification))
                .setDeleteIntent(deleteIntent);
        builder.setSmallIcon(com.renratro.android.mediabackup.vault.att.R.drawable.sync_notification_success);
        Notification newNoti = builder.build();

        // Auto-cancel removes the entry from the tray once it is tapped.
        newNoti.flags |= Notification.FLAG_AUTO_CANCEL;
        return newNoti;
    }

    /**
     * A big picture is used only when trayImageUrl is a valid URL and the downloaded bytes decode
     * to a bitmap. An invalid URL, a failed download or undecodable bytes all fall back to
     * expanded text. The download blocks the calling thread, which here is the worker's.
     */
    public final Notification.Style buildStyle(final AppNotification notification) {
        //check if notification has an image on tray
        if (!URLUtil.isValidUrl(notification.trayImageUrl)) {
            return new Notification.BigTextStyle().bigText(notification.message);
        }

        // Attempt to retrieve the tray image.
        Bitmap trayImage = null;
        logger.d("Downloading notification tray image from " + notification.trayImageUrl);
        byte[] imageBytes = downloadBytes(notification.trayImageUrl);
        if (imageBytes != null) {
            trayImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
        //check if image is null
        if (trayImage == null) {
            return new Notification.BigTextStyle().bigText(notification.message);
        } else {
            return new Notification.BigPictureStyle()
                    .bigPicture(trayImage)
                    .setSummaryText(notification.message);
        }
    }

    public final void cacheContent(final NotificationCache notificationCache, final AppNotification notification) {
        // Three cases, checked in order. A valid actionUrl that does not start with the app's own
        // scheme caches the page content. Otherwise, a valid popupImageUrl is downloaded and
        // stored by campaign id. Otherwise nothing is stored. So a notification with a valid
        // external action URL never has its popup image cached here.
        String url = notification.actionUrl;

        //Let's only cache valid URLs and not cache internal URLs
        if (URLUtil.isValidUrl(url)
                &&
                !url.startsWith(getApplicationContext().getString(R.string.app_scheme))) {
            logger.d("Caching notification content of url %s", notification.actionUrl);
            boolean res = notificationCache.cacheContentUrl(getApplicationContext(), notification);
            logger.d("Caching done. Result: " + res);
        } else if (URLUtil.isValidUrl(notification.popupImageUrl)) {
            byte[] imageBytes = downloadBytes(notification.popupImageUrl);
            if (imageBytes != null) {
                notificationCache.savePopupImage(notification.campaignId(), imageBytes);
            }
        } else {
            logger.d("Content of notification url is not cacheable %s", notification.actionUrl);
        }
    }


    /**
     * Returns the launch intent only when FullStoryHelper builds one and some activity can handle
     * it; otherwise returns null after a side effect.
     */
    public final Intent resolveIntent(Context context, AppNotification notification) {

        //lets handle source of display
        Intent intent = FullStoryHelper.getLaunchIntent(context, notification, false);
        // No launch intent means the notification cannot be opened, so everything cached for it is
        // removed.
        if (intent == null) {
            //Let's clear any data that was stored for this notification
            logger.f("Notification not valid. deleting on repository :" + notification);
            deleteCachedContent(new NotificationCache(context), notification);
            return null;
        } else if (intent.resolveActivity(context.getPackageManager()) == null) {
            logger.t("Activity to launch not found. Checking if this is a command");
            AppNotificationCommandProcessorWorker.enqueue(notification);
            return null;
        }
        return intent;
    }


    /**
     * Returns the whole response body, or null on any IOException, including HTTP error statuses,
     * which make getInputStream throw. FirebasePerfUrlConnection.instrument adds network
     * monitoring to the connection. The stream is closed in finally, including after a failure.
     */
    public final byte[] downloadBytes(String urlString) {
        byte[] imageBytes = null;
        InputStream inputStream = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(FS.urlconnection_wrapInstance(new URL(urlString).openConnection()));
            conn.setDoInput(true);
            conn.connect();

            inputStream = conn.getInputStream();
            imageBytes = StreamUtils.readFully(inputStream);
        } catch (IOException e) {
            logger.t("Failed to image from " + urlString);
        } finally {
            CursorUtils.closeQuietly(inputStream);
        }

        return imageBytes;
    }
}
