/*
 * Receives Firebase Cloud Messaging messages through the Iterable messaging service and turns the
 * message's string extras into an AppNotification. A message with an action URL is cached when it
 * is to be displayed, its receipt is logged, and it is handed to AppNotificationWorker. Every
 * notification built here is tagged with the push channel.
 */
package com.renratro.android.mediabackup.vault.fullstory;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.NotificationCache;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

public class CustomMessagingService extends IterableFirebaseMessagingService {
    public final Logger logger = LoggerFactory.getLogger(CustomMessagingService.class);

    /**
     * Extras arrive as strings, so only a case-insensitive "true" yields true: "TRUE" gives true,
     * "yes" or "1" give false, and an absent key gives defaultValue.
     */
    public final boolean readBooleanExtra(String key, Intent intent, boolean defaultValue) {
        String value = intent.getStringExtra(key);
        boolean result = defaultValue;
        if (value != null) {
            result = value.equalsIgnoreCase("true");
        }

        return result;
    }

    public final AppNotification parseNotification(Intent intent) {
        AppNotification notification = new AppNotification();


        notification.campaignName = intent.getStringExtra("campaignName");

        notification.title = intent.getStringExtra("title");
        notification.actionUrl = intent.getStringExtra("url");
        notification.trayImageUrl = intent.getStringExtra("trayImageUrl");
        notification.message = intent.getStringExtra("mp_message");
        notification.category = intent.getStringExtra("category");
        notification.popupImageUrl = intent.getStringExtra("popupImageUrl");
        notification.popupButtonText = intent.getStringExtra("popupButtonText");
        notification.popupButtonValue = intent.getStringExtra("popupButtonValue");


        String displaySource = intent.getStringExtra("displaySource");
        // DisplaySource.getValue receives null when the extra is absent.
        notification.displaySource = AppNotification.DisplaySource.getValue(displaySource);

        // Header display and notification display default to on; the login check defaults to off.
        notification.displayAppHeader = readBooleanExtra("displayAppHeader", intent, true);

        notification.channel = AppNotification.ChannelSource.PushNotification.toString();
        notification.displayNotification = readBooleanExtra("displayNotification", intent, true);
        notification.checkLoginCompleted = readBooleanExtra("checkLoginCompleted", intent, false);

        // Falls back to the "body" extra when "mp_message" is missing or empty.
        if (TextUtils.isEmpty(notification.message)) {
            notification.message = intent.getStringExtra("body");
        }

        return notification;
    }

    public final void handleNotification(Context context, Intent message) {
        AppNotification notification = parseNotification(message);

        logger.l("Received Push Notification: " + notification);

        //Lets check if this is a valid notification
        if (TextUtils.isEmpty(notification.actionUrl)) {
            logger.l("Invalid notification received: " + notification);
            return;
        }

        //Lets save the notification and send out the event
        if (notification.displayNotification) {
            // Silent notifications are not saved; they are only logged and forwarded to the
            // worker, which routes them to command processing.
            new NotificationCache(context).save(notification);
        }

        UiEventTracker.logNotificationShown(context, UIView.Received, notification);
        AppNotificationWorker.enqueue(notification);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        logger.d("FCM onMessageReceived " + remoteMessage);
        // The message is converted to an Intent so that parsing can read its data payload as
        // string extras.
        handleNotification(getApplicationContext(), remoteMessage.toIntent());
    }
}
