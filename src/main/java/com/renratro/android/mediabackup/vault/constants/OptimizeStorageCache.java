package com.renratro.android.mediabackup.vault.constants;

import android.content.Context;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.model.ImageOptimizationInfo;
import com.renratro.android.obfuscated.GroupData;
import com.renratro.android.obfuscated.MediaFileQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * In-memory state of the optimize-storage screens: the server's clean-up suggestions per image tag
 * (as GroupData of the backed-up files they name), the free-up statistics, and what the user has
 * deleted or kept since. Observers get a DataType telling which part changed.
 */
public class OptimizeStorageCache extends Observable {

    public enum DataType {
        CLOUD_AND_DEVICE_CATEGORIES,
        DEVICE_MEDIA
    }

    /**
     * Progress of one suggestion category: files left, their size, its title, and whether the user
     * already acted on it.
     */
    public static class Entry {
        public int count;
        public long size;
        public String total;
        public boolean processed;

        public boolean isProcessed() {
            return processed;
        }
    }

    public static OptimizeStorageCache instance;

    public final Map<String, GroupData> groups = new LinkedHashMap<>();
    public final Map<String, Entry> entries = new HashMap<>();
    public final Set<String> processedTags = new HashSet<>();
    public HashMap<String, Long> stats;
    public long freedUpSize;

    public volatile boolean isLoaded;
    public volatile boolean loaded;
    public volatile boolean resultsLoaded;
    public volatile boolean dataLoaded;
    public volatile boolean dataDirty;
    public volatile boolean ready;

    public boolean active;
    public boolean refreshing;
    public boolean countsUpdated;
    public boolean openedFromNotification;

    public static synchronized OptimizeStorageCache getInstance() {
        if (instance == null) {
            instance = new OptimizeStorageCache();
        }
        return instance;
    }

    // ---- suggestions from the server ----

    /**
     * Replaces the suggestions with the server's list, resolving its file ids to the backed-up
     * files; ids unknown here are left out.
     */
    public void storeOptimizeImages(Context context, List<ImageOptimizationInfo> results) {
        store(context, results);
        publish(DataType.CLOUD_AND_DEVICE_CATEGORIES);
    }

    private synchronized void store(Context context, List<ImageOptimizationInfo> results) {
        MediaFileQuery query = new MediaFileQuery(context);
        groups.clear();
        entries.clear();
        for (ImageOptimizationInfo info : results) {
            boolean grouped = info.getGroupedFileIds() != null && !info.getGroupedFileIds().isEmpty();
            GroupData data = new GroupData(grouped);
            data.category = info.getTagName();
            data.displayName = info.getDisplayName();
            int count = 0;
            long size = 0;
            if (grouped) {
                for (List<String> ids : info.getGroupedFileIds()) {
                    ArrayList<MediaFile> files = new ArrayList<>(query.queryFilesByPaths(ids));
                    if (files.size() > 1) {
                        data.getGroups().add(files);
                        count += files.size();
                        size += totalSize(files);
                    }
                }
            } else if (info.getFileIds() != null) {
                List<MediaFile> files = query.queryFilesByPaths(info.getFileIds());
                data.getFiles().addAll(files);
                count = files.size();
                size = totalSize(files);
            }
            data.setCount(count);
            data.setTotalSize(size);
            groups.put(info.getTagName(), data);

            Entry entry = new Entry();
            entry.count = count;
            entry.size = size;
            entry.total = info.getDisplayName();
            entry.processed = processedTags.contains(info.getTagName());
            entries.put(info.getTagName(), entry);
        }
        isLoaded = true;
        dataDirty = false;
    }

    public void setOptimizeImageResults(Context context, List<ImageOptimizationInfo> results) {
        storeOptimizeImages(context, results);
    }

    public void saveResults(Context context, List<ImageOptimizationInfo> results) {
        storeOptimizeImages(context, results);
    }

    public synchronized GroupData getGroupData(String tag) {
        return groups.get(tag);
    }

    public GroupData getOptimizedImagesData(String tag) {
        return getGroupData(tag);
    }

    public synchronized Entry getEntry(String tag) {
        return entries.get(tag);
    }

    public synchronized Entry getCategory(String tag) {
        Entry entry = entries.get(tag);
        if (entry == null) {
            entry = new Entry();
            entry.processed = processedTags.contains(tag);
        }
        return entry;
    }

    public synchronized List<GroupData> getCategories() {
        return new ArrayList<>(groups.values());
    }

    public List<GroupData> getImages() {
        return getCategories();
    }

    /**
     * The suggestions need fetching again when none are held or they were marked stale.
     */
    public boolean needsRefresh() {
        return !isLoaded || dataDirty;
    }

    // ---- user actions on a category ----

    /**
     * Takes the given files out of the tag's suggestions, e.g. after they were deleted or kept.
     */
    public void removeImages(Context context, List<MediaFile> files, String tag) {
        remove(files, tag);
        publish(DataType.CLOUD_AND_DEVICE_CATEGORIES);
    }

    private synchronized void remove(List<MediaFile> files, String tag) {
        GroupData data = groups.get(tag);
        if (data != null) {
            long removedSize = 0;
            int removed = 0;
            if (data.isGrouped()) {
                for (ArrayList<MediaFile> group : data.getGroups()) {
                    for (MediaFile file : files) {
                        if (group.remove(file)) {
                            removed++;
                            removedSize += file.fileSize;
                        }
                    }
                }
                for (ArrayList<MediaFile> group : data.getGroups()) {
                    if (group.size() < 2) {
                        removed += group.size();
                        removedSize += totalSize(group);
                    }
                }
                data.getGroups().removeIf(group -> group.size() < 2);
            } else {
                for (MediaFile file : files) {
                    if (data.getFiles().remove(file)) {
                        removed++;
                        removedSize += file.fileSize;
                    }
                }
            }
            setTotals(tag, data, Math.max(0, data.getCount() - removed), Math.max(0, data.getTotalSize() - removedSize));
            data.setChanged(true);
        }
    }

    /** The tag's file count and size, on its suggestions and its entry alike. */
    private void setTotals(String tag, GroupData data, int count, long size) {
        data.setCount(count);
        data.setTotalSize(size);
        Entry entry = entries.get(tag);
        if (entry != null) {
            entry.count = count;
            entry.size = size;
        }
    }

    public void removeFiles(Context context, List<MediaFile> files, String tag) {
        removeImages(context, files, tag);
    }

    /**
     * Records that the user kept files of the tag in the full view; the screens that show them take them
     * out on the kept broadcast.
     */
    public void keepFiles(Context context, List<MediaFile> files, String tag) {
        markProcessed(tag);
    }

    /**
     * Records that count files of size bytes in the tag were deleted (deleted true) or kept.
     */
    public synchronized void updateStats(Context context, String tag, int count, long size, boolean deleted) {
        markProcessed(tag);
        GroupData data = groups.get(tag);
        // A grouped screen takes its files out of the groups it shares with this cache: count those left.
        if (data != null && data.isGrouped()) {
            setTotals(tag, data, data.getGroups().stream().mapToInt(List::size).sum(),
                    data.getGroups().stream().mapToLong(OptimizeStorageCache::totalSize).sum());
        }
        if (deleted) {
            freedUpSize += size;
            HashMap<String, Long> current = stats == null ? new HashMap<>() : stats;
            current.put("UserDeletedData", 1L);
            stats = current;
        }
    }

    public void recordDeleted(Context context, String tag, int count, long size) {
        updateStats(context, tag, count, size, true);
    }

    public void recordKeep(Context context, String tag, int count, long size) {
        updateStats(context, tag, count, size, false);
    }

    public final synchronized void markProcessed(String tag) {
        processedTags.add(tag);
        Entry entry = entries.get(tag);
        if (entry != null) {
            entry.processed = true;
        }
    }

    // ---- free-up statistics ----

    public synchronized HashMap<String, Long> getStats() {
        return stats;
    }

    public void saveStats(HashMap<String, Long> newStats) {
        synchronized (this) {
            stats = newStats;
        }
        publish(DataType.DEVICE_MEDIA);
    }

    /**
     * Merges the given values into the stats, e.g. zeroed free-up counts after a free-up.
     */
    public void applyStats(HashMap<String, Long> newStats) {
        synchronized (this) {
            HashMap<String, Long> current = stats == null ? new HashMap<>() : stats;
            current.putAll(newStats);
            stats = current;
        }
        publish(DataType.DEVICE_MEDIA);
    }

    public synchronized HashMap<String, Long> getFreeUpSizes() {
        return stats == null ? null : new HashMap<>(stats);
    }

    /**
     * Bytes that deleting the backed-up photos and videos from the device would free.
     */
    public synchronized long getOptimizableSize() {
        if (stats == null) {
            return 0L;
        }
        return stats.getOrDefault("PictureFreeUpSize", 0L) + stats.getOrDefault("VideoFreeUpSize", 0L);
    }

    public void setFreedUpSize(long size) {
        synchronized (this) {
            freedUpSize = size;
        }
        applyStats(freedUpStats());
    }

    public void setTotalFileSize(long size) {
        setFreedUpSize(size);
    }

    /**
     * What the empty free-up card shows: the bytes freed most recently.
     */
    public synchronized long getEmptyStateData() {
        return freedUpSize;
    }

    public final HashMap<String, Long> freedUpStats() {
        HashMap<String, Long> freed = new HashMap<>();
        freed.put("UserDeletedData", 1L);
        freed.put("PictureFreeUpCount", 0L);
        freed.put("PictureFreeUpSize", 0L);
        freed.put("VideoFreeUpCount", 0L);
        freed.put("VideoFreeUpSize", 0L);
        return freed;
    }

    public synchronized boolean hasUserDeletedData() {
        return stats != null && stats.getOrDefault("UserDeletedData", 0L) > 0;
    }

    /**
     * True once nothing is left to clean: no suggestion holds files and nothing can be freed.
     */
    public synchronized boolean isEverythingCleaned() {
        for (GroupData data : groups.values()) {
            if (data.getCount() > 0) {
                return false;
            }
        }
        return isLoaded && getOptimizableSize() == 0;
    }

    // ---- screen state ----

    public synchronized void setActive(boolean active) {
        this.active = active;
        if (!active) {
            refreshing = false;
        }
    }

    public boolean isUpToDate() {
        return stats != null && !dataDirty;
    }

    /**
     * Both the suggestions and the statistics are in.
     */
    public boolean hasFinalResults() {
        return isLoaded && stats != null && !dataDirty;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public synchronized boolean hasChanges() {
        for (GroupData data : groups.values()) {
            if (data.changed) {
                return true;
            }
        }
        return hasUserDeletedData();
    }

    public synchronized void setCountsUpdated(boolean countsUpdated) {
        this.countsUpdated = countsUpdated;
        refreshing = false;
    }

    public void setOpenedFromNotification(boolean openedFromNotification) {
        this.openedFromNotification = openedFromNotification;
    }

    /**
     * Tells observers that fresh data is in; called on the main thread after a prefetch.
     */
    public void refresh() {
        ready = true;
        refreshing = true;
        publish(DataType.CLOUD_AND_DEVICE_CATEGORIES);
        publish(DataType.DEVICE_MEDIA);
    }

    /**
     * Done with a fetch made for one screen: observers see the new suggestions.
     */
    public void release() {
        notifyCategoriesUpdated();
    }

    public void notifyCategoriesUpdated() {
        publish(DataType.CLOUD_AND_DEVICE_CATEGORIES);
    }

    /**
     * Done with the results a screen fetched (loaded, resultsLoaded); the suggestions stay, as the
     * category screen reads its group right after and the Optimize tab shows them all.
     */
    public synchronized void clear() {
        loaded = false;
        resultsLoaded = false;
    }

    /** Tells the observers; never called holding this cache's lock, as an observer may hold its own and read the cache. */
    public final void publish(DataType dataType) {
        setChanged();
        notifyObservers(dataType);
    }

    public static long totalSize(List<MediaFile> files) {
        long size = 0;
        for (MediaFile file : files) {
            size += file.fileSize;
        }
        return size;
    }
}
