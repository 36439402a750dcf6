/*
 * Records a server outage after a 503 and sets one wake-up alarm for the retry.
 * parseServerUnavailable turns a 503 that carries Retry-After into a ServerUnavailableException.
 * If no outage is recorded yet, handleServerUnavailable computes a delay with getRetryDelay,
 * stores the outage flag and the absolute retry time in device settings, and sets the alarm.
 * clearServerUnavailable resets both settings and cancels the alarm, matching it through the same
 * PendingIntent that createRetryIntent builds each time.
 */
package com.renratro.android.obfuscated;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.common.receivers.AlarmReceiver;
import com.renratro.android.home.http.ServerUnavailableException;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.security.SecureRandom;
import java.util.Date;

public class ServerUnavailableRetryScheduler {
    public static final Logger LOG = LoggerFactory.getLogger(ServerUnavailableRetryScheduler.class);
    
    /**
     * Gets the retry delay time.
     * Without an exception, the delay falls back on the value stored in a local setting.
     * @param context
     * @param e - response handler exception
     * @return the delay time for when to retry, in ms
     */
    public static long getRetryDelay(Context context, @Nullable ServerUnavailableException e) {
        long retryDelay;
        if (e != null) {
            long serverRetryTime = parseLongOrDefault(e.serverRetryTime, 0);
            long randomRetryTime = parseLongOrDefault(e.randomRetryTime, 0);
            // A missing, unparsable or non-positive randomize value adds no jitter.
            if (randomRetryTime > 0) {
                // Header values are whole seconds, e.g. Retry-After 60 and Retry-After-Randomize
                // 30 with nextDouble 0.5 give 60 + 15 = 75 seconds, which becomes 75000 ms below.
                retryDelay = serverRetryTime + (long) (randomRetryTime * new SecureRandom().nextDouble());
            } else {
                retryDelay = serverRetryTime;
            }
            retryDelay *= 1000;
        } else {
            // The stored setting is returned without the seconds-to-milliseconds scaling used
            // above, and a null value would fail on unboxing.
            retryDelay = (Long) DeviceSetting.ServerUnavailableRetryTime.getValue(context);
        }
        return retryDelay;
    }
    
    public static void cancelRetry(Context context) {
        LOG.debug("Cancelling server unavailable retry");
        
        PendingIntent retryIntent = createRetryIntent(context);
        // Cancelling works because createRetryIntent rebuilds an intent with the same action,
        // component and request code 0 as the one that was scheduled.
        AlarmManager am = (AlarmManager) ContextServices.getSystemService(context, Context.ALARM_SERVICE);
        am.cancel(retryIntent);
    }
    
    public static PendingIntent createRetryIntent(Context context) {
        Intent notificationIntent = new Intent("com.renratro.android.home.intent.local.action.ServerUnavailableRetry", null, context, AlarmReceiver.class);
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this intent, and
        // FLAG_IMMUTABLE keeps its contents fixed.
        return PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    @Nullable
    public static ServerUnavailableException parseServerUnavailable(int statusCode, @NonNull HttpHeader[] allHeaders) {
        // Any other status, or a 503 without Retry-After, gives null; Retry-After-Randomize on its
        // own is ignored.
        if (statusCode == 503) {
            HttpHeader retryAfter = HeaderUtils.findHeader(allHeaders, "Retry-After");
            HttpHeader retryAfterRandomize = HeaderUtils.findHeader(allHeaders, "Retry-After-Randomize");
            if (retryAfter != null) {
                if (retryAfterRandomize != null) {
                    // Values are kept as raw strings; a Retry-After given as an HTTP date later
                    // fails Long parsing and counts as 0 seconds.
                    return new ServerUnavailableException(statusCode, retryAfter.getValue(), retryAfterRandomize.getValue());
                } else {
                    return new ServerUnavailableException(statusCode, retryAfter.getValue(), null);
                }
            }
        }
        return null;
    }
    
    public static void clearServerUnavailable(Context context) {
        // Does nothing unless the outage flag is set, so a repeated call changes nothing.
        if ((Boolean) DeviceSetting.ServerUnavailable.getValue(context)) {
            DeviceSetting.ServerUnavailableRetryTime.setValue(context, -1L);
            DeviceSetting.ServerUnavailable.setValue(context, false);
            cancelRetry(context);
        }
    }
    
    public static void handleServerUnavailable(Context context, @Nullable ServerUnavailableException e) {
        // Only the first exception of an outage schedules a retry; later ones are logged and
        // skipped until clearServerUnavailable resets the flag.
        if (e != null && !(Boolean) DeviceSetting.ServerUnavailable.getValue(context)) {
            long retryDelay = getRetryDelay(context, e);
            // Turns the delay into an absolute wall-clock time, e.g. now + 75000 ms, which is the
            // form RTC_WAKEUP expects.
            long time = System.currentTimeMillis() + retryDelay;
            DeviceSetting.ServerUnavailable.setValue(context, true);
            DeviceSetting.ServerUnavailableRetryTime.setValue(context, time);
            scheduleRetry(context, time);
        } else {
            LOG.debug("[handleServerUnavailable] Not scheduling server unavailable retry because exception is null or server is already down.");
        }
    }
    
    /**
     * Null returns the default without logging; unparsable text logs a warning and also returns
     * the default, e.g. abc gives 0 when 0 is passed.
     */
    public static long parseLongOrDefault(String serverRetryTime, long defaultValue) {
        long retryTime = defaultValue;
        if (serverRetryTime != null) {
            try {
                retryTime = Long.parseLong(serverRetryTime);
            } catch (NumberFormatException ex) {
                LOG.warn("Failed to parse a expected Long value of string: '" + serverRetryTime + "'. Returning the default value: " + defaultValue + " instead");
            }
        }
        return retryTime;
    }
    
    public static void scheduleRetry(Context context, long time) {
        LOG.debug("Scheduling server unavailable retry to run on " + new Date(time));
        
        PendingIntent retryIntent = createRetryIntent(context);
        AlarmManager am = (AlarmManager) ContextServices.getSystemService(context, Context.ALARM_SERVICE);
        // AlarmManager.set is inexact, so the broadcast may arrive somewhat after time, but it
        // wakes the device when it fires.
        am.set(AlarmManager.RTC_WAKEUP, time, retryIntent);
    }
}
