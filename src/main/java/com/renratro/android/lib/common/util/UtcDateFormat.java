package com.renratro.android.lib.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats and parses dates as ISO 8601 text in UTC, e.g. "2020-01-31T12:00:00.000Z".
 * Synchronized, so one instance may be shared between threads.
 */
public class UtcDateFormat {
    public final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    public UtcDateFormat() {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public synchronized String format(Date date) {
        return format.format(date);
    }

    /**
     * Text not in this form throws IllegalArgumentException.
     */
    public synchronized Date parse(String text) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a UTC date: " + text, e);
        }
    }
}
