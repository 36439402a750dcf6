package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.ArrayList;

/**
 * Frees device space: deletes the local copy of every file that is safely backed up, and removes
 * stale media store entries.
 */
public class DeleteFilter {
    public final Logger logger = LoggerFactory.getLogger(DeleteFilter.class);
    public final Context context;

    public DeleteFilter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Deletes from the device the photos and videos that are both on the device and in the cloud.
     */
    public void deleteFiles() {
        DownloadQueue queue = new DownloadQueue(context);
        StorageCleaner cleaner = new StorageCleaner(context);
        ArrayList<MediaFile> deleted = new ArrayList<>();
        long totalSize = 0;
        for (MediaType mediaType : MediaType.generate(true, true)) {
            for (MediaFile file : queue.getFiles(mediaType)) {
                if (file.isOnDevice() && file.isOnCloud() && cleaner.deleteFromStorage(file)) {
                    deleted.add(file);
                    totalSize += file.fileSize;
                }
            }
        }
        logger.d("Freed " + totalSize + " byte(s) by deleting " + deleted.size() + " backed-up file(s).");
        if (!deleted.isEmpty()) {
            Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice");
            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", deleted);
            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncSizeInBytes", totalSize);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Removes the media store row of the given path from the collection at contentUri.
     */
    public int deleteFromMediaStore(String path, Uri contentUri) {
        try {
            return context.getContentResolver().delete(contentUri,
                    MediaStore.MediaColumns.DATA + " = ?", new String[] {path});
        } catch (SecurityException | UnsupportedOperationException e) {
            logger.warn("Cannot remove media store entry of " + path, e);
            return 0;
        }
    }
}
