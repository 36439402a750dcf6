package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Gallery orderings chosen by MediaSortStrategy.SortUtil: by media type (1), by date (2) and by
 * month (3).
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
     * Photos under one header, videos under another, photos first.
     */
    public static class TypeStrategy extends Base {
        public final String photoLabel;
        public final String videoLabel;
        public final List<Map<String, String>> groupings = new ArrayList<>(2);

        public TypeStrategy(Context context) {
            photoLabel = context.getString(R.string.photo);
            videoLabel = context.getString(R.string.video);
            groupings.add(Collections.singletonMap("header_name", photoLabel));
            groupings.add(Collections.singletonMap("header_name", videoLabel));
        }

        @Override
        public int getSortType() {
            return 1;
        }

        @Override
        public List<Map<String, String>> getGroupings() {
            return groupings;
        }

        @Override
        public Comparator<String> getComparator() {
            return (a, b) -> Boolean.compare(!photoLabel.equals(a), !photoLabel.equals(b));
        }

        @Override
        public boolean matchesHeader(MediaFile file, String label) {
            return photoLabel.equals(label) ? file.isPhoto() : videoLabel.equals(label) && file.isVideo();
        }
    }

    /**
     * Newest first, without headers.
     */
    public static class DateStrategy extends Base {
        public DateStrategy(Context context) {
        }

        @Override
        public int getSortType() {
            return 2;
        }
    }

    /**
     * One header per month of creation ("March 2024"), newest month first.
     */
    public static class MonthStrategy extends Base {
        public final SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        public final Map<String, Long> monthStarts = new HashMap<>();

        public MonthStrategy(Context context) {
        }

        @Override
        public int getSortType() {
            return 3;
        }

        @Override
        public synchronized String buildRangeLabel(long rangeStart, long rangeEnd) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(rangeStart);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            String label = format.format(new Date(calendar.getTimeInMillis()));
            monthStarts.put(label, calendar.getTimeInMillis());
            return label;
        }

        @Override
        public Comparator<String> getComparator() {
            return (a, b) -> Long.compare(monthStarts.getOrDefault(b, 0L), monthStarts.getOrDefault(a, 0L));
        }
    }
}
