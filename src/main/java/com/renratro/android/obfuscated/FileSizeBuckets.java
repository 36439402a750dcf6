/*
 * Groups media files into nine fixed size ranges, from 0 up to 10 GB, for a size-ordered media
 * list. The constructor builds the ranges once. Each range's start size keys its label, and each
 * label maps back to that start so headers can be ordered. getGroupings hands out the ranges and
 * isInRange assigns files to them. buildRangeLabel names the ranges, while prepare and
 * getComparator put files and headers largest first.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSizeBuckets implements MediaSortStrategy<Long> {
    public final FileSizeFormatter formatter;
    public final List<Map<String, Long>> buckets; // List of maps with "range_start" and "range_end" keys
    public final Map<Long, String> labelsBySize; // bucket label keyed by range start
    public final Map<String, Long> sizesByLabel; // reverse lookup for comparator

    public FileSizeBuckets(Context context) {
        this.formatter = new FileSizeFormatter(context);
        this.buckets = new ArrayList<>();
        this.labelsBySize = new HashMap<>();
        this.sizesByLabel = new HashMap<>();
        initBuckets();
    }

    /**
     * The end is stored as sizeMax - 1 so the inclusive test in isInRange sends a file of exactly
     * sizeMax to the next range; for example, 1048576 bytes lands in the 1 MB - 10 MB bucket, not
     * the first.
     */
    public final void addBucket(long sizeMin, long sizeMax, String label) {
        Map<String, Long> bucket = new HashMap<>();
        bucket.put("range_start", sizeMin);
        bucket.put("range_end", sizeMax - 1);
        buckets.add(bucket);

        labelsBySize.put(sizeMin, label);
        sizesByLabel.put(label, sizeMin);
    }

    public final String formatRange(long min, long max) {
        return formatter.formatSize(min) + " - " + formatter.formatSize(max);
    }

    /**
     * From 2048 MB on, the products no longer fit in an int, so the long literals matter; files of
     * 10240 MB or more fall in no range.
     */
    public final void initBuckets() {
        addBucket(0, 1024 * 1024, formatter.formatUpTo(1024 * 1024));  // 0 - 1 MB
        addBucket(1024 * 1024, 10 * 1024 * 1024, formatRange(1024 * 1024, 10 * 1024 * 1024));
        addBucket(10 * 1024 * 1024, 50 * 1024 * 1024, formatRange(10 * 1024 * 1024, 50 * 1024 * 1024));
        addBucket(50 * 1024 * 1024, 100L * 1024 * 1024, formatRange(50 * 1024 * 1024, 100L * 1024 * 1024));
        addBucket(100L * 1024 * 1024, 500L * 1024 * 1024, formatRange(100L * 1024 * 1024, 500L * 1024 * 1024));
        addBucket(500L * 1024 * 1024, 1024L * 1024 * 1024, formatRange(500L * 1024 * 1024, 1024L * 1024 * 1024));
        addBucket(1024L * 1024 * 1024, 2048L * 1024 * 1024, formatRange(1024L * 1024 * 1024, 2048L * 1024 * 1024));
        addBucket(2048L * 1024 * 1024, 5120L * 1024 * 1024, formatRange(2048L * 1024 * 1024, 5120L * 1024 * 1024));
        addBucket(5120L * 1024 * 1024, 10240L * 1024 * 1024, formatRange(5120L * 1024 * 1024, 10240L * 1024 * 1024));
    }

    @Override
    public int getSortType() {
        return 0;
    }

    @Override
    public List<Map<String, Long>> getGroupings() {
        return buckets;
    }

    @Override
    public boolean isInRange(MediaFile media, long min, long max) {
        long size = media.fileSize;
        return size >= min && size <= max;
    }

    /**
     * The label is found by range start alone and max is ignored; a start not added by addBucket
     * gives null.
     */
    @Override
    public String buildRangeLabel(long min, long max) {
        return labelsBySize.get(min);
    }

    @Override
    public boolean matchesHeader(MediaFile media, String headerLabel) {
        return false;
    }

    /**
     * Orders labels largest range first; a label not made by addBucket has no entry, and unboxing
     * its null size throws NullPointerException.
     */
    @Override
    public Comparator<String> getComparator() {
        return (a, b) -> {
            long sizeA = sizesByLabel.get(a);
            long sizeB = sizesByLabel.get(b);

            return Long.compare(sizeB, sizeA);
        };
    }

    @Override
    public void prepare(List<MediaFile> mediaFiles) {
        // Sorts the caller's list in place, largest file first, matching the header order.
        Collections.sort(mediaFiles, (m1, m2) -> Long.compare(m2.fileSize, m1.fileSize));
    }
}
