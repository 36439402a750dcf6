package com.renratro.android.obfuscated;

import java.util.concurrent.TimeUnit;

/**
 * Converts durations between time units.
 */
public final class TimeConversion {
    private TimeConversion() {
    }

    /**
     * E.g. nanoseconds to seconds; parts of the coarser unit are dropped.
     */
    public static long toCoarserUnit(long duration, TimeUnit from, TimeUnit to) {
        return to.convert(duration, from);
    }

    /**
     * E.g. seconds to nanoseconds.
     */
    public static long toFinerUnit(long duration, TimeUnit from, TimeUnit to) {
        return to.convert(duration, from);
    }
}
