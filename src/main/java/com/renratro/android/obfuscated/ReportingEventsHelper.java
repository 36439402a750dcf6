package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.common.event.models.EventsModelHelper;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;

/**
 * Sends the device and user description to the reporting endpoint.
 */
public final class ReportingEventsHelper {
    public static final Logger logger = LoggerFactory.getLogger(ReportingEventsHelper.class);

    /**
     * Blocking network call; false when the request failed.
     */
    public static boolean sendReportingEvents(Context context) {
        try {
            return new ApiClient(context).sendReportingEvents(EventsModelHelper.getEventModelInstance(context));
        } catch (IOException e) {
            logger.d("Failed to send reporting events", e);
            return false;
        }
    }
}
