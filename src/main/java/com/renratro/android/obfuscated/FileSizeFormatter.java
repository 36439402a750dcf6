package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.mediabackup.vault.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Labels for the gallery: file sizes, month headers of dates, and the app's build number. */
public class FileSizeFormatter {
    public final Context context;

    public FileSizeFormatter(Context context) {
        this.context = context;
    }

    /** Month and year of a time in milliseconds, e.g. "March 2024". */
    public String format(long timeMillis) {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date(timeMillis));
    }

    public int getYear(long timeMillis) {
        return field(timeMillis, Calendar.YEAR);
    }

    public int getMonth(long timeMillis) {
        return field(timeMillis, Calendar.MONTH);
    }

    private static int field(long timeMillis, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(field);
    }

    public String formatSize(long bytes) {
        return ByteUnits.format(bytes, " ", 10);
    }

    /** Size range from zero up to maxBytes, e.g. "0 - 1 MB". */
    public String formatUpTo(long maxBytes) {
        return "0 - " + formatSize(maxBytes);
    }

    public String getBuildNumber() {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }
}
