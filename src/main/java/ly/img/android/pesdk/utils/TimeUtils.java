package ly.img.android.pesdk.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats durations for the editor's messages.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Formats a duration as minutes and seconds, "m:ss", or with hours, "h:mm:ss". Parts of a
     * second are dropped, so 2.9 s shows as "0:02".
     *
     * @param duration the duration in the given unit
     * @param unit     the unit of duration, e.g. NANOSECONDS for video times
     */
    public static String formatDurationNanos(long durationInNanoseconds) {
        return formatDuration(durationInNanoseconds, TimeUnit.NANOSECONDS);
    }

    public static String formatDuration(long duration, TimeUnit unit) {
        long totalSeconds = unit.toSeconds(duration);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
    }
}
