/*
 * Turns byte counts into text. One path picks KB, MB or GB, then formats the value with a caller's
 * DecimalFormat pattern, rounding mode and optional localized unit name. The other path divides
 * repeatedly by a power-of-two step and appends a fixed unit letter. Both paths use 1024-based
 * units.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.mediabackup.vault.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/** Byte counts as text in binary units (1 KB = 1024 bytes). */
public final class ByteUnits {
    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;

    private ByteUnits() {
    }

    public static long bytesToMegabytes(long bytes) {
        // Integer division drops the remainder: 1,572,864 bytes (1.5 MB) gives 1, and anything
        // under 1 MB gives 0.
        return bytes / MB;
    }

    /** bytes in the largest unit (KB, MB or GB) that keeps the value at least 1. */
    public static String format(Context context, long bytes, String pattern, RoundingMode rounding, boolean withUnit) {
        if (bytes >= GB) {
            return formatGigabytes(context, bytes, pattern, rounding, withUnit);
        }
        if (bytes >= MB) {
            return formatMegabytes(context, bytes, pattern, rounding, withUnit);
        }
        // Anything under 1 MB, including 0 and negative counts, is shown in KB: 512 bytes with
        // pattern "0.#" gives "0.5".
        return formatKilobytes(context, bytes, pattern, rounding, withUnit);
    }

    public static String formatKilobytes(Context context, long bytes, String pattern, RoundingMode rounding, boolean withUnit) {
        return formatIn(context, bytes, KB, R.string.kb, pattern, rounding, withUnit);
    }

    public static String formatMegabytes(Context context, long bytes, String pattern, RoundingMode rounding, boolean withUnit) {
        return formatIn(context, bytes, MB, R.string.mb, pattern, rounding, withUnit);
    }

    public static String formatGigabytes(Context context, long bytes, String pattern, RoundingMode rounding, boolean withUnit) {
        return formatIn(context, bytes, GB, R.string.gb, pattern, rounding, withUnit);
    }

    private static String formatIn(Context context, long bytes, long unit, int unitName, String pattern, RoundingMode rounding, boolean withUnit) {
        DecimalFormat format = new DecimalFormat(pattern);
        format.setRoundingMode(rounding);
        // The division is done in double so fractions survive, and the pattern and rounding mode
        // decide the digits shown.
        String value = format.format((double) bytes / unit);
        return withUnit ? value + " " + context.getString(unitName) : value;
    }

    /**
     * bytes with one decimal in B, KB, MB, GB or TB, the unit after separator. Each unit is
     * 2^unitShift times the previous one (10 gives 1024).
     */
    public static String format(long bytes, String separator, int unitShift) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        long step = 1L << unitShift;
        // The unit stops at TB, so larger counts show as many TB. Example: 1536 with shift 10
        // gives 1.5 and KB.
        while (value >= step && unit < units.length - 1) {
            value /= step;
            unit++;
        }
        // Plain bytes get no decimal place, so 1536 bytes gives "1.5 KB" but 900 bytes gives "900
        // B".
        DecimalFormat format = new DecimalFormat(unit == 0 ? "#,##0" : "#,##0.#");
        return format.format(value) + separator + units[unit];
    }
}
