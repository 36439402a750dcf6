/*
 * Receives Firebase Cloud Messaging callbacks. It logs delete, sent and send-error events, passes
 * refreshed tokens to the handlers the registry returns for "FirebaseTokenHandler", and passes
 * incoming messages to the processors returned for "FirebaseMessageProcessor", in the order the
 * registry returns them. Every handler or processor call has its own try/catch, so a failure is
 * logged with that class's name and the rest still run.
 */
package com.renratro.android.lib.common.firebase;

import android.text.TextUtils;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.ContextTask;
import com.renratro.android.obfuscated.FirebaseMessageProcessor;
import com.renratro.android.obfuscated.TypedRegistry;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    public final Logger logger = LoggerFactory.getLogger(FirebaseMessagingService.class);

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

        logger.d("Delete messages called");
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);

        logger.d("Sent message: " + s);
    }

    @Override
    public void onSendError(String messageId, Exception exception) {
        super.onSendError(messageId, exception);

        // The exception is passed to the logger along with the message ID so the cause is kept.
        logger.warn("Send error messageId{%s}", exception, messageId);
    }

    @Override
    public void onNewToken(String token) {
        logger.info("Firebase notified device that token has refreshed.");

        List<ContextTask> handlers = TypedRegistry.getInstance().getSortedInstances("FirebaseTokenHandler");

        // An empty list means no one consumes the token, so it is only logged.
        if (handlers.isEmpty())
            return;

        for (ContextTask handler : handlers) {
            try
            {
                handler.apply(this, token);
            }
            catch (Exception e)
            {
                logger.e("Firebase: Failed to handle token refresh: %s", e, handler.getClass().getName());
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        // The data summary is built only when debug logging is on, which saves the formatting work
        // on every message otherwise.
        if (logger.isDebugEnabled()) {
            Map<String, String> data = message.getData();
            StringBuilder builder = new StringBuilder();
            builder.append(String.format("google.sent_time[%s]", message.getSentTime()));
            builder.append(String.format(" google.ttl[%s]", message.getTtl()));
            for (String key : data.keySet()) {
                // Each entry is appended as " key[value]" after the sent time and TTL.
                builder.append(String.format(" %s[%s]", key, data.get(key).toString()));
            }
            logger.d("Firebase message from %s, received: %s", from, builder.toString());
        }

        // A message without a sender is logged but never reaches any processor.
        if (TextUtils.isEmpty(from))
            return;

        // get the handlers
        List<FirebaseMessageProcessor> processors = TypedRegistry.getInstance().getSortedInstances("FirebaseMessageProcessor");

        // No empty check is needed here because an empty list runs the loop zero times.
        for (FirebaseMessageProcessor processor : processors) {
            try {
                logger.d("Giving Firebase message to processor %s", processor.getClass().getName());
                processor.process(this, message);
            }
            catch (Exception e) {
                logger.e("Unable to process Firebase message using %s", e, processor.getClass().getName());
            }
        }
    }

}
