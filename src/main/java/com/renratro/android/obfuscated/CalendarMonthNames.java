/*
 * Lists a calendar's month names in one locale as an array ordered by month value, using a
 * Calendar and Locale that are fixed at construction.
 */
package com.renratro.android.obfuscated;

import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class CalendarMonthNames {
	
	/**
	 * Built during class loading from the default calendar and the default locale at that moment.
	 */
	public static final CalendarMonthNames DEFAULT_INSTANCE = createDefault();

    public final Calendar calendar;
    public final Locale locale;

    public CalendarMonthNames(Calendar calendar) {
        this(calendar, Locale.getDefault());
    }
    
    public static CalendarMonthNames createDefault() {
    	return new CalendarMonthNames(Calendar.getInstance());
    }
    
    public static CalendarMonthNames forLocale(Locale locale) {
    	return new CalendarMonthNames(Calendar.getInstance(locale), locale);
    }

    public CalendarMonthNames(Calendar calendar, Locale locale) {
        this.calendar = Objects.requireNonNull(calendar, "calendar");
        this.locale = Objects.requireNonNull(locale, "locale");
    }
    
    public static void putName(String[] arr, String name, Integer idx) {
    	arr[idx] = name;
    }

    /**
     * Returns null when the calendar has no names for this style. Each name is stored at its month
     * value (January is 0), so the array is in calendar order. This relies on the map holding
     * exactly one name per month.
     */
    public String[] getMonthNames(int style) {
        var names1 = calendar.getDisplayNames(Calendar.MONTH, style, locale);
        if (names1 == null) {
            return null;
        }
        String[] names = new String[names1.size()];
        names1.forEach((name, idx) -> putName(names, name, idx));
        return names;
    }

    public String[] getLongMonthNames() {
        return getMonthNames(Calendar.LONG_STANDALONE);
    }

    public String[] getShortMonthNames() {
        return getMonthNames(Calendar.SHORT_STANDALONE);
    }

}
