/*
 * Receives Firebase push messages, turns their data into a MixpanelNotification and decides what
 * to do with it. onMessageReceived converts the RemoteMessage to an Intent and passes it to
 * handleNotification, which builds the notification through buildNotification and getBooleanExtra.
 * A notification without a url is logged and dropped. Otherwise it is saved to a NotificationCache
 * when displayNotification is set, a Received event is logged, and
 * MixpanelNotificationWorker.schedule is called with it.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.obfuscated.NotificationCache;
import com.renratro.android.obfuscated.UiEventTracker;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

public class CustomMessagingService extends IterableFirebaseMessagingService {
    public final Logger logger = LoggerFactory.getLogger(CustomMessagingService.class);

    /**
     * Flags arrive as text, so only "true" in any letter case gives true; any other present value,
     * such as "1" or "yes", gives false, and only a missing extra gives defaultValue.
     */
    public final boolean getBooleanExtra(String name, Intent intent, boolean defaultValue) {
        String valueStr = intent.getStringExtra(name);
        return valueStr != null ? valueStr.equalsIgnoreCase("true") : defaultValue;
    }

    public final MixpanelNotification buildNotification(Intent intent) {
        MixpanelNotification mixpanelNotification = new MixpanelNotification();

        mixpanelNotification.campaignName = intent.getStringExtra("campaignName");
        mixpanelNotification.title = intent.getStringExtra("title");
        mixpanelNotification.url = intent.getStringExtra("url");
        mixpanelNotification.trayImageUrl = intent.getStringExtra("trayImageUrl");
        mixpanelNotification.message = intent.getStringExtra("mp_message");
        mixpanelNotification.category = intent.getStringExtra("category");
        mixpanelNotification.popupImageUrl = intent.getStringExtra("popupImageUrl");
        mixpanelNotification.popupButtonText = intent.getStringExtra("popupButtonText");
        mixpanelNotification.popupButtonValue = intent.getStringExtra("popupButtonValue");
        // A missing or unrecognised displaySource name becomes null here rather than failing.
        mixpanelNotification.displaySource = MixpanelNotification.DisplaySource.getValue(intent.getStringExtra("displaySource"));
        // When absent, displayAppHeader and displayNotification default to true and
        // checkLoginCompleted defaults to false.
        mixpanelNotification.displayAppHeader = getBooleanExtra("displayAppHeader", intent, true);
        // Every notification built by this service is marked with the PushNotification channel,
        // whatever its extras say.
        mixpanelNotification.channel = MixpanelNotification.ChannelSource.PushNotification.toString();
        mixpanelNotification.displayNotification = getBooleanExtra("displayNotification", intent, true);
        mixpanelNotification.checkLoginCompleted = getBooleanExtra("checkLoginCompleted", intent, false);

        // fall back to the body extra if the mp_message value is empty
        if (TextUtils.isEmpty(mixpanelNotification.message)) {
            mixpanelNotification.message = intent.getStringExtra("body");
        }
        return mixpanelNotification;
    }

    public final void handleNotification(@NonNull Context context, Intent intent) {
        // get the mixpanel notification object
        MixpanelNotification mixpanelNotification = buildNotification(intent);
        logger.info("Received Push Notification: " + mixpanelNotification);

        // validate if url is null/empty
        if (TextUtils.isEmpty(mixpanelNotification.url)) {
            logger.info("Invalid notification received: " + mixpanelNotification);
            return;
        }

        // if this notification is requested to show, hand it to the notification cache
        if (mixpanelNotification.displayNotification) {
            new NotificationCache(context).save(mixpanelNotification.toAppNotification());
        }

        // The Received event is logged whether or not displayNotification caused the notification
        // to be cached.
        UiEventTracker.logNotificationShown(context, UIView.Received, mixpanelNotification.toAppNotification());

        // schedule the work for the notification url
        MixpanelNotificationWorker.schedule(mixpanelNotification);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        logger.debug("FCM onMessageReceived " + remoteMessage);
        // The intent exposes the message's data payload as string extras, which is what
        // buildNotification reads.
        Intent intent = remoteMessage.toIntent();
        handleNotification(getApplicationContext(), intent);
    }
}
