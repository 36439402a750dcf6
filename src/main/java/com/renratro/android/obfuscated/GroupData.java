package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Optimization results of one category or image tag (e.g. blurry photos, screenshots, similar
 * photos): its files, or for grouped tags its groups of alike files, with their count and size.
 */
public class GroupData {
    public final boolean grouped;
    /** Category or image tag name. */
    public String category;
    /** Name shown to the user. */
    public String displayName;
    public List<MediaFile> files = new ArrayList<>();
    public ArrayList<ArrayList<MediaFile>> groups = new ArrayList<>();
    public int count;
    public long totalSize;
    /** Bytes of this group's files deleted by the user so far. */
    public long deletedBytes;
    /** Set when files were taken out after the results were loaded. */
    public boolean changed;

    public GroupData(boolean grouped) {
        this.grouped = grouped;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public String getCategory() {
        return category;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return displayName;
    }

    public String getTitle() {
        return displayName;
    }

    public List<MediaFile> getFiles() {
        return files;
    }

    /** Same as getFiles. */
    public List<MediaFile> getImagesList() {
        return files;
    }

    public ArrayList<ArrayList<MediaFile>> getGroups() {
        return groups;
    }

    public int getCount() {
        return count;
    }

    public int getFileCount() {
        return count;
    }

    public int getImageCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageCount(int count) {
        this.count = count;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getSize() {
        return totalSize;
    }

    public long getTotalBytes() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDeletedBytes() {
        return deletedBytes;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
