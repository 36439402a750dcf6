package com.renratro.android.obfuscated;

import java.util.TimeZone;

/**
 * The device's time zone id (e.g. "Europe/Paris"), sent with notification events.
 */
public final class ZoneUtil {
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
