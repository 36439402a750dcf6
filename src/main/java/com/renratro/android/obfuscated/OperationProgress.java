/*
 * Holds a snapshot of an operation's progress. The operation, type, tag and optional sub-progress
 * are fixed, while the item and byte counters and flags can be updated in place.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class OperationProgress {
    public final int operation;
    public final int type;
    public final Object tag;
    @Nullable
    public final SubProgress subProgress;

    public int totalCount;
    public int currentCount;
    public long totalBytes;
    public long currentBytes;
    public int flags;

    public OperationProgress(int operation, int type, int totalCount,
                             int currentCount, long totalBytes, long currentBytes, Object tag, @Nullable SubProgress subProgress, int flags) {
        this.operation = operation;
        this.type = type;
        this.totalCount = totalCount;
        this.currentCount = currentCount;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.tag = tag;
        this.subProgress = subProgress;
        this.flags = flags;
    }

    @Override
    public String toString() {
        // Formats with Locale.US so the digits do not depend on the device locale. Tag and flags
        // are left out, and a null subProgress prints as null.
        return String.format(Locale.US, "operation:%s type:%s totalCount:%d currentCount:%d totalBytes:%d currentBytes:%d " +
                        "syncSubProgress: %s",
                operation, type, totalCount, currentCount, totalBytes, currentBytes, subProgress);
    }

    public static class SubProgress {
        public long subTotalBytes;
        public long currentBytes;

        @NonNull
        @Override
        public String toString() {
            // The two longs go through %s, which prints them as plain digits without grouping.
            return String.format("subTotalBytes:%s currentBytes:%s", subTotalBytes, currentBytes);
        }
    }
}
