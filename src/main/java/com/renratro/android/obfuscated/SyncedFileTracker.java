/*
 * Keeps one lazily created, process-wide map from media file id to a synced flag, guarded by the
 * instance lock. loadSyncedFiles reads favourite file ids from the explore database, looks up
 * their media files and marks each one synced. setSynced and isSynced write and read single ids,
 * and an id never stored reads as false.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.util.LongSparseArray;

import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.List;

public class SyncedFileTracker {
    public LongSparseArray<Boolean> syncedIds;
    public static SyncedFileTracker instance;

    public SyncedFileTracker() {
        syncedIds = new LongSparseArray<>();
    }

    public static synchronized SyncedFileTracker getInstance() {
        if (instance == null) {
            instance = new SyncedFileTracker();
        }

        return instance;
    }

    public synchronized boolean isSynced(long mediaFileId) {
        Boolean synced = syncedIds.get(mediaFileId);
        return synced == null ? false : synced.booleanValue();
    }

    @WorkerThread
    public void loadSyncedFiles() {
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        MediaFileQuery mediaFileQuery = new MediaFileQuery(context);
        List<MediaFile> favorites = mediaFileQuery.queryFilesByPaths(ExploreDatabase.getInstance(context).getFavoriteFileIds());
        // The database query runs outside the lock, so only the map updates block other readers.
        synchronized (this) {
            for (MediaFile mediaFile : favorites) {
                syncedIds.put(mediaFile.id, Boolean.TRUE);
            }
        }
    }

    public synchronized void setSynced(long mediaFileId, Boolean value) {
        syncedIds.put(mediaFileId, value);
    }
}
