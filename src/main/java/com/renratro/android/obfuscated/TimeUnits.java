package com.renratro.android.obfuscated;

import java.util.concurrent.TimeUnit;

/**
 * Converts a duration between time units.
 */
public final class TimeUnits {
    private TimeUnits() {
    }

    public static long convert(long duration, TimeUnit from, TimeUnit to) {
        return to.convert(duration, from);
    }
}
