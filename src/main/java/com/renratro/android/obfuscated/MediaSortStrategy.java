package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Strategy interface for sorting media files into groups.
 * Defines how to organize MediaFiles into headers and ranges.
 */
public interface MediaSortStrategy<I> {

    /** Returns the list of groupings for this sort type (each Map has "header_name" or "range_start"/"range_end") */
    List<Map<String, I>> getGroupings();

    /** Returns the sort type constant */
    int getSortType();

    /** Returns a comparator for the group keys (header names or range labels) */
    Comparator<String> getComparator();

    /** Returns whether the file matches the given header label (for header-based sorts) */
    boolean matchesHeader(MediaFile file, String label);

    /** Returns whether the file falls within the given range (for range-based sorts) */
    boolean isInRange(MediaFile file, long startBoundary, long endBoundary);

    /** Returns the label for a range */
    String buildRangeLabel(long rangeStart, long rangeEnd);

    /** Prepares/sorts the input file list if needed, or performs any setup */
    void prepare(List<MediaFile> files);

    /** Factory for sort strategies and grouping of files by a strategy */
    class SortUtil {
        /**
         * Maps 1 type, 2 date, 3 month, 0 file size, -1 extension and -2 age; any other value
         * throws IllegalArgumentException.
         */
        public static MediaSortStrategy<?> createStrategy(Context context, int sortType) {
            if (sortType == 1) {
                return new SortStrategies.TypeStrategy(context);
            } else if (sortType == 2) {
                return new SortStrategies.DateStrategy(context);
            } else if (sortType == 3) {
                return new SortStrategies.MonthStrategy(context);
            } else if (sortType == 0) {
                return new FileSizeBuckets(context);
            } else if (sortType == -1) {
                return new FileExtensionStrategy(context);
            } else if (sortType == -2) {
                return new AgeStrategy(context);
            } else {
                throw new IllegalArgumentException("Unknown sort type: " + sortType);
            }
        }

        /**
         * Groups the given files according to the provided strategy.
         * @param strategy The sort strategy to use
         * @param files The list of files to group
         * @return Map of group key (header or range label) to list of files
         */
        @SuppressWarnings("unchecked")
        public static Map<String, List<MediaFile>> groupByStrategy(MediaSortStrategy<?> strategy, @NonNull List<MediaFile> files) {
            // prepare runs before any grouping so the strategy's setup applies to every file.
            strategy.prepare(files);
            // Groups are ordered by the strategy's comparator; keys it finds equal share one list.
            Map<String, List<MediaFile>> groupedMap = new TreeMap<>(strategy.getComparator());
            // Only types 0, 1 and 3 build groups; for any other type every grouping is skipped,
            // giving an empty map.
            boolean isRangeSort = strategy.getSortType() == 0;
            boolean isHeaderSort = strategy.getSortType() == 1;
            boolean isMonthSort = strategy.getSortType() == 3;
            for (MediaFile mediaFile : files) {
                if (isMonthSort) {
                    // Grouped by the label built from the creation date
                    long date = mediaFile.fileCreationDate;
                    // The label comes from the creation date as both start and end; a null label
                    // leaves the file out.
                    String groupName = strategy.buildRangeLabel(date, date);
                    if (groupName == null) continue;
                    if (!groupedMap.containsKey(groupName)) {
                        groupedMap.put(groupName, new ArrayList<>());
                    }
                    groupedMap.get(groupName).add(mediaFile);
                } else {
                    // A file that matches several groupings is added to each of them.
                    for (Map<String, ?> grouping : strategy.getGroupings()) {
                        String groupName = null;
                        if (isRangeSort) {
                            // Range groupings must hold Long values under both keys, since they
                            // are unboxed for isInRange.
                            Long rangeStart = (Long) grouping.get("range_start");
                            Long rangeEnd = (Long) grouping.get("range_end");
                            if (!strategy.isInRange(mediaFile, rangeStart, rangeEnd)) continue;
                            groupName = strategy.buildRangeLabel(rangeStart, rangeEnd);
                        } else if (isHeaderSort) {
                            groupName = (String) grouping.get("header_name");
                            if (!strategy.matchesHeader(mediaFile, groupName)) continue;
                        } else {
                            continue;
                        }
                        if (!groupedMap.containsKey(groupName)) {
                            groupedMap.put(groupName, new ArrayList<>());
                        }
                        groupedMap.get(groupName).add(mediaFile);
                    }
                }
            }
            return groupedMap;
        }
    }
}
