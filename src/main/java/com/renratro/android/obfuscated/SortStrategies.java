package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Gallery orderings chosen by MediaSortStrategy.SortUtil for the zoom spans of MediaGridAdapter2
 * (1, 2, 3: its day, month and year views), each under date headers; the names are SortUtil's.
 */
public final class SortStrategies {

    /**
     * Defaults shared by the strategies: no groupings, newest file first.
     */
    public abstract static class Base implements MediaSortStrategy<String> {
        @Override
        public List<Map<String, String>> getGroupings() {
            return Collections.emptyList();
        }

        @Override
        public Comparator<String> getComparator() {
            return Comparator.reverseOrder();
        }

        @Override
        public boolean matchesHeader(MediaFile file, String label) {
            return false;
        }

        @Override
        public boolean isInRange(MediaFile file, long startBoundary, long endBoundary) {
            return false;
        }

        @Override
        public String buildRangeLabel(long rangeStart, long rangeEnd) {
            return null;
        }

        @Override
        public void prepare(List<MediaFile> files) {
            Collections.sort(files, (a, b) -> Long.compare(b.fileCreationDate, a.fileCreationDate));
        }
    }

    /**
     * One header per period of the creation date (the label of the period's start, as the pattern
     * gives it), newest first. Sort type 3 is the grouping's label per file (SortUtil.groupByStrategy).
     */
    public abstract static class DateSections extends Base {
        public final SimpleDateFormat format;
        public final int period;
        public final Map<String, Long> periodStarts = new HashMap<>();

        /** period: Calendar.DAY_OF_MONTH, MONTH or YEAR. */
        public DateSections(String pattern, int period) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            this.period = period;
        }

        @Override
        public int getSortType() {
            return 3;
        }

        @Override
        public synchronized String buildRangeLabel(long rangeStart, long rangeEnd) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(rangeStart);
            if (period == Calendar.YEAR) {
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
            }
            if (period != Calendar.DAY_OF_MONTH) {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            String label = format.format(new Date(calendar.getTimeInMillis()));
            periodStarts.put(label, calendar.getTimeInMillis());
            return label;
        }

        @Override
        public Comparator<String> getComparator() {
            return (a, b) -> Long.compare(periodStarts.getOrDefault(b, 0L), periodStarts.getOrDefault(a, 0L));
        }
    }

    /**
     * Zoom span 1, the gallery's day view (UIView.Day): one header per day ("Mar 5, 2024").
     */
    public static class TypeStrategy extends DateSections {
        public TypeStrategy(Context context) {
            super("MMM d, yyyy", Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Zoom span 2, the month view (UIView.Month): one header per month ("March 2024").
     */
    public static class DateStrategy extends DateSections {
        public DateStrategy(Context context) {
            super("MMMM yyyy", Calendar.MONTH);
        }
    }

    /**
     * Zoom span 3, the year view (UIView.Year): one header per year ("2024").
     */
    public static class MonthStrategy extends DateSections {
        public MonthStrategy(Context context) {
            super("yyyy", Calendar.YEAR);
        }
    }
}
