/*
 * Names the string resource ids the trim slider shows for its start and end labels, its time
 * format and its too-short warning.
 */
package com.renratro.android.obfuscated;

/**
 * Labels of the trim slider.
 */
public final class Strings {
    public static final int trimStartLabel = R.string.imgly_trim_start_label;
    public static final int trimEndLabel = R.string.imgly_trim_end_label;
    public static final int trimTimeFormat = R.string.imgly_trim_time_format;
    public static final int trimTooShortLabel = R.string.imgly_trim_too_short_label;

    private Strings() {
    }
}
