/*
 * Shows a notification described by a JSON-serialized MixpanelNotification, or skips it, or routes
 * it elsewhere. schedule stores the JSON in the work input, and doWork reads it back. doWork then
 * either drops it (setup not finished), hands it to MixpanelCommandProcessorWorker (not meant for
 * display), or caches its content and posts a tray notification. After posting, it records the
 * notification as the latest unseen one and broadcasts a badge update. buildNotification relies on
 * getLaunchIntent, which may clear the cache or enqueue a command, and on createNotificationStyle.
 * downloadImage serves both the tray-image and popup-image paths and returns null on any I/O
 * failure.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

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
import com.renratro.android.mediabackup.vault.fullstory.FullStoryHelper;
import com.renratro.android.obfuscated.IoUtils;
import com.renratro.android.obfuscated.StreamUtils;
import com.renratro.android.obfuscated.NotificationCache;
import com.renratro.android.obfuscated.NotificationConstants;
import com.renratro.android.obfuscated.UiEventTracker;
import com.fullstory.FS;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MixpanelNotificationWorker extends AbstractWorker {

    public static final Logger logger = LoggerFactory.getLogger(MixpanelNotificationWorker.class);

    /**
     * Serializes the notification with Gson under the same extra key that doWork reads, so the two
     * key strings must stay identical.
     */
    public static void schedule(MixpanelNotification notification) {
        String input = new Gson().toJson(notification);
        enqueueOneTime(MixpanelNotificationWorker.class, null,
            new Data.Builder().putString("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification", input).build(),
            Tag.Misc);
    }

    @NonNull
    @Override
    public Result doWork() {
        String input = getInputData().getString("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification");
        // Round-trips the object written by schedule, so every field doWork and the helpers read
        // comes from that JSON.
        MixpanelNotification notificationInfo = new Gson().fromJson(input, MixpanelNotification.class);
        // When the notification asks for a completed login and device setup is not done, the work
        // still reports success, so it is dropped rather than retried.
        if (notificationInfo.checkLoginCompleted && !(Boolean) DeviceSetting.SetupCompleted.getValue(getApplicationContext())) {
            return Result.success();
        } else if (!notificationInfo.displayNotification) {
            // Notifications not meant for display go to command processing instead of the tray,
            // and no caching or badge update happens for them.
            MixpanelCommandProcessorWorker.enqueueNotification(notificationInfo);
            return Result.success();
        }
        // cache the notification content & parameter
        NotificationCache cache = new NotificationCache(getApplicationContext());

        // Caching runs before the notification is posted, so the URL content or popup image is
        // stored by the time the user can tap it.
        cacheContent(cache, notificationInfo);

        Notification notification = buildNotification(notificationInfo);

        NotificationManager notificationManager = (NotificationManager)
            getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both the channel id and the name come from the app_name string, and
            // buildNotification uses the same id for its builder, so the two must change together.
            // Creating a channel whose id already exists does not add a second channel.
            NotificationChannel notificationChannel = new NotificationChannel(getApplicationContext().getString(R.string.app_name), getApplicationContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            logger.d("MixpanelNotificationService onHandleWork AndroidO");
        }
        // A fixed tag and id mean each new notification replaces the previous one if it is still
        // in the tray.
        notificationManager.notify(NotificationConstants.TAG,
            638038567,
            notification);
        // mark the notification as the latest unseen one
        MixpanelNotificationSetting.LastNotificationId.setValue(getApplicationContext(),
            notificationInfo.getCampaignHash());
        MixpanelNotificationSetting.HasUnseenNotification.setValue(getApplicationContext(), true);
        LocalBroadcastManager.getInstance(getApplicationContext())
            .sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.UpdateBadge"));
        UiEventTracker.logNotificationShown(getApplicationContext(), UIView.Displayed, notificationInfo.toAppNotification());
        return Result.success();
    }

    public MixpanelNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Assembles the tray notification. The delete intent carries the notification parcel to
     * MixpanelNotificationDeletedReceiver. A content intent is attached only when getLaunchIntent
     * returns one, so a notification without a resolvable target is still posted but does nothing
     * on tap. createNotificationStyle may do a network download, so this must run off the main
     * thread, as it does inside doWork.
     */
    public final Notification buildNotification(MixpanelNotification notificationInfo) {

        // create tray notification
        Bundle delReceiverParamsBundle = new Bundle(1);
        delReceiverParamsBundle.putParcelable("com.renratro.android.mediabackup.vault.mixpanel.extra.Notification", notificationInfo);

        Intent notificationDismissedIntent = new Intent(getApplicationContext(),
            MixpanelNotificationDeletedReceiver.class).putExtras(
            delReceiverParamsBundle)
            .setAction("com.renratro.android.mediabackup.vault.mixpanel.action.NotificationDeleted");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras. This matches the single fixed notification id used in doWork.
        PendingIntent pendingIntent =
            PendingIntent.getBroadcast(getApplicationContext(), 0, notificationDismissedIntent,
                PendingIntent.FLAG_IMMUTABLE |
                    PendingIntent.FLAG_UPDATE_CURRENT);

        // Now build the notification
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(getApplicationContext(), getApplicationContext().getString(R.string.app_name));
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext());
        }
        Intent launchIntent = getLaunchIntent(getApplicationContext(), notificationInfo);

        if (launchIntent != null) {
            PendingIntent launchPendingIntent =
                PendingIntent.getActivity(getApplicationContext(), 0, launchIntent,
                    PendingIntent.FLAG_IMMUTABLE |
                        PendingIntent.FLAG_UPDATE_CURRENT);
            if (launchPendingIntent != null) {
                notificationBuilder.setContentIntent(launchPendingIntent);
            }
        }

        notificationBuilder.setTicker(notificationInfo.message)
            .setWhen(System.currentTimeMillis());
        notificationBuilder.setColor(getApplicationContext().getColor(com.renratro.android.mediabackup.vault.att.R.color.notification_accent_color));

        // TextUtils.isEmpty treats null and "" alike, so either falls back to the app name as the
        // title.
        notificationBuilder.setContentTitle(TextUtils.isEmpty(notificationInfo.title) ? getApplicationContext().getString(R.string.app_name) : notificationInfo.title)
            .setContentText(notificationInfo.message);

        notificationBuilder.setStyle(createNotificationStyle(notificationInfo)).setDeleteIntent(pendingIntent);

        notificationBuilder.setSmallIcon(com.renratro.android.mediabackup.vault.att.R.drawable.sync_notification_success);

        Notification notification = notificationBuilder.build();
        // With auto-cancel, tapping the notification removes it from the tray.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }

    /**
     * Removes the content, tray image and stored notification filed under the campaign hash. It
     * does nothing when the hash is null.
     */
    public final void clearCachedContent(NotificationCache contentCache,
                                         MixpanelNotification notificationInfo) {
        String key = notificationInfo.getCampaignHash();
        if (key != null) {
            contentCache.deleteContent(key);
            contentCache.deleteTrayImage(key);
            contentCache.deleteNotification(key);
        }
    }

    /**
     * Reads the whole response body into memory. A malformed URL raises MalformedURLException,
     * which is an IOException, so it also ends in the logged warning and a null result. The stream
     * is closed in finally on both paths.
     */
    public final byte[] downloadImage(String url) {
        InputStream is = null;
        try {
            // The connection is wrapped by FullStory and then by Firebase Performance before being
            // cast to HttpURLConnection.
            HttpURLConnection con = (HttpURLConnection)(FirebasePerfUrlConnection.instrument(FS.urlconnection_wrapInstance(new URL(url).openConnection())));
            con.setDoInput(true);
            con.connect();
            is = con.getInputStream();
            return StreamUtils.readFully(is);
        } catch (IOException e) {
            logger.warn("Failed to image from " + url);
        } finally {
            IoUtils.closeQuietly(is);
        }

        return null;
    }

    /**
     * Has three outcomes. If FullStoryHelper gives no intent, the cached entries are cleared and
     * null is returned. If no activity resolves the intent, the notification is enqueued as a
     * command and null is returned. Otherwise the intent is returned. In the command case doWork
     * still posts the notification, only without a content intent.
     */
    public final Intent getLaunchIntent(Context context, MixpanelNotification notificationInfo) {
        Intent launchIntent = FullStoryHelper.getLaunchIntent(context, notificationInfo.toAppNotification(), false);

        if (launchIntent == null) {
            logger.error("Notification not valid. deleting on repository :" + notificationInfo);
            clearCachedContent(new NotificationCache(context), notificationInfo);
            return null;
        } //check if we can start the activity otherwise lets see if this
        //is actually a command run that needs to be run
        else if (launchIntent.resolveActivity(context.getPackageManager()) == null) {
            logger.warn("Activity to launch not found. Checking if this is a command");
            MixpanelCommandProcessorWorker.enqueueNotification(notificationInfo);
            return null;
        }
        return launchIntent;
    }

    public final Notification.Style createNotificationStyle(MixpanelNotification notificationInfo) {
        // A missing or invalid tray URL skips the download entirely and uses big-text style with
        // the message.
        if (!URLUtil.isValidUrl(notificationInfo.trayImageUrl)) {
            return new Notification.BigTextStyle().bigText(notificationInfo.message);
        }

        Bitmap image = null;
        logger.d("Downloading notification tray image from " + notificationInfo.trayImageUrl);
        byte[] imageBytes = downloadImage(notificationInfo.trayImageUrl);
        if (imageBytes != null) {
            // decodeByteArray returns null for bytes it cannot decode, so a failed download and an
            // unreadable image both end in the big-text fallback.
            image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }

        if (image != null) {
            return new Notification.BigPictureStyle().bigPicture(image).setSummaryText(notificationInfo.message);
        }

        return new Notification.BigTextStyle().bigText(notificationInfo.message);
    }

    public final void cacheContent(NotificationCache notificationCache, MixpanelNotification notificationInfo) {
        String urlStr = notificationInfo.url;
        if (URLUtil.isValidUrl(urlStr) && !urlStr.startsWith(getApplicationContext().getString(R.string.app_scheme))) {
            // cache the content of the URL
            logger.d("Caching notification content of url %s", notificationInfo.url);
            boolean result = notificationCache.cacheContentUrl(getApplicationContext(), notificationInfo.toAppNotification());
            logger.d("Caching done. Result: " + result);
        } else if (URLUtil.isValidUrl(notificationInfo.popupImageUrl)) {
            byte[] imageBytes = downloadImage(notificationInfo.popupImageUrl);
            if (imageBytes != null) {
                notificationCache.savePopupImage(notificationInfo.getCampaignHash(), imageBytes);
            }
        } else {
            logger.d("Content of notification url is not cacheable %s", notificationInfo.url);
        }
    }
}
