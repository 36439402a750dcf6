/*
 * Album model that serves two roles: a Gson payload and a local holder of MediaFile objects keyed
 * by their numeric id. In the payload, only @Expose fields such as albumName and files take part
 * when Gson is set to require that annotation. The local id lists record the current, added and
 * removed files, and operation names the pending change.
 */
package com.renratro.android.mediabackup.vault.model;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Album {

    public enum Operation {
        None,
        Create,
        Update,
        Delete;

        /**
         * Looks up by ordinal: 0 None, 1 Create, 2 Update, 3 Delete; any other index throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Operation parse(int index) {
            return Operation.values()[index];
        }
    }

    @SerializedName("albumName")
    @Expose
    public String name;

    public long id;

    @SerializedName("files")
    @Expose
    public List<String> fileIds = new ArrayList<>();

    public List<Long> fileLocalIds = new ArrayList<>();

    public List<Long> fileAddLocalIds = new ArrayList<>();

    public List<Long> fileRemoveLocalIds = new ArrayList<>();

    private LongSparseArray<MediaFile> mMediaFileArray = new LongSparseArray<>();

    /**
     * Read from JSON but never written back, since serialize is false.
     */
    @Expose(serialize = false)
    public long lastModifiedDate;

    @Expose(serialize = false)
    public long createdDate;

    @Expose
    public String albumId;

    public boolean forRename;

    @Expose
    public List<String> action;

    public Operation operation;

    /**
     * Keyed by mediaFile.id, so a second file with the same id replaces the first; append is
     * fastest when ids arrive in increasing order.
     */
    public void addMediaFile(@NonNull MediaFile mediaFile) {
        mMediaFileArray.append(mediaFile.id, mediaFile);
    }

    @Nullable
    public MediaFile getMediaFile(long id) {
        return mMediaFileArray.get(id);
    }

    public int getMediaFileCount() {
        return mMediaFileArray.size();
    }

    /**
     * Builds a new list in ascending id order, since LongSparseArray keeps its keys sorted;
     * changing the returned list does not change the album.
     */
    @NonNull
    public List<MediaFile> getMediaFiles() {
        List<MediaFile> mediaFiles = new ArrayList<>(mMediaFileArray.size());
        for (int i = 0; i < mMediaFileArray.size(); i++) {
            mediaFiles.add(mMediaFileArray.get(mMediaFileArray.keyAt(i)));
        }
        return mediaFiles;
    }

    /**
     * Treats a null list the same as an empty one.
     */
    public boolean hasNoFileLocalIds() {
        return fileLocalIds == null || fileLocalIds.isEmpty();
    }

    public void removeMediaFile(long id) {
        mMediaFileArray.remove(id);
    }

    @Override
    public String toString() {
        return String.format("albumName: %s albumId: %s id %s operation: %s forRename: %s fileIds: %s fileLocalIds: %s fileAddLocalIds: %s fileRemoveLocalIds: %s lastModifiedDate: %s createdDate: %s", name, albumId, id, operation, forRename, fileIds.size(), fileLocalIds.size(), fileAddLocalIds.size(), fileRemoveLocalIds.size(), lastModifiedDate, createdDate);
    }
}
