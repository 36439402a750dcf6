/*
 * Explore or search entry: a tag with display text, optional sub-groups and file ids, plus a map
 * from file id to loaded MediaFile. Callers fill the map with setMediaFile and read it back by id
 * or as a list. Subclasses such as Persona override these accessors.
 */
package com.renratro.android.mediabackup.vault.model;

import android.view.View;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExploreItem {

    public String displayName;
    public String tagName;
    public String groupTagName;
    public boolean isPlaceHolder;

    public List<ExploreItem> groups;
    public List<String> fileIds;

    private Map<String, MediaFile> mMediaFileMap = new HashMap<>();

    /**
     * Replaces the view's click listener; each click posts action to run 150 ms later on the
     * view's message queue rather than at once.
     */
    public static void setDelayedOnclickListener(View view, Runnable action) {
        view.setOnClickListener(v -> view.postDelayed(action, 150L));
    }

    /**
     * Shallow copy: groups and fileIds are the same list objects as in this item, while the media
     * map is a fresh map holding the same MediaFile references.
     */
    public ExploreItem createCopy() {
        ExploreItem exploreItem = new ExploreItem();
        exploreItem.tagName = tagName;
        exploreItem.displayName = displayName;
        exploreItem.groupTagName = groupTagName;
        exploreItem.groups = groups;
        exploreItem.fileIds = fileIds;
        exploreItem.isPlaceHolder = isPlaceHolder;

        for (Map.Entry<String, MediaFile> entry : mMediaFileMap.entrySet()) {
            exploreItem.setMediaFile(entry.getKey(), entry.getValue());
        }
        return exploreItem;
    }

    public MediaFile getMediaFile(@NonNull String fileId) {
        return mMediaFileMap.get(fileId);
    }

    public int getMediaFileCount() {
        return mMediaFileMap.size();
    }

    /**
     * Order follows HashMap iteration and is not tied to the order of fileIds.
     */
    @NonNull
    public List<MediaFile> getMediaFiles() {
        List<MediaFile> mediaFiles = new ArrayList<>(mMediaFileMap.size());
        for (Map.Entry<String, MediaFile> entry : mMediaFileMap.entrySet()) {
            mediaFiles.add(entry.getValue());
        }
        return mediaFiles;
    }

    public boolean hasFileIds() {
        return fileIds != null && fileIds.size() > 0;
    }

    public boolean hasMediaFiles() {
        return mMediaFileMap.size() > 0;
    }

    public boolean hasSubItems() {
        return groups != null && groups.size() > 0;
    }

    /**
     * Returns the removed MediaFile, or null when none was stored under fileId.
     */
    public MediaFile removeMediaFile(@NonNull String fileId) {
        return mMediaFileMap.remove(fileId);
    }

    public void setMediaFile(@NonNull String fileId, MediaFile mediaFile) {
        mMediaFileMap.put(fileId, mediaFile);
    }

    @NonNull
    @Override
    public String toString() {
        return String.format("tagName: %s groupTagName: %s isPlaceHolder: %s displayName:  %s ", tagName, groupTagName, isPlaceHolder, displayName);
    }
}
