package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.io.File;

/**
 * Removes a media file's local copy: the file itself and its media store entry. The cloud copy and
 * the sync record stay.
 */
public class StorageCleaner {
    public final Context context;
    /**
     * When true, deleteFromDevice tells the screens which item left the device.
     */
    public final boolean broadcast;

    public StorageCleaner(Context context) {
        this(context, false);
    }

    public StorageCleaner(Context context, boolean broadcast) {
        this.context = context.getApplicationContext();
        this.broadcast = broadcast;
    }

    /**
     * Returns true when no local copy is left.
     */
    public boolean deleteFromStorage(MediaFile mediaFile) {
        if (mediaFile.path == null) {
            return true;
        }
        File file = new File(mediaFile.path);
        boolean deleted = !file.exists() || file.delete();
        new DeleteFilter(context).deleteFromMediaStore(mediaFile.path,
                (mediaFile.isPhoto() ? MediaType.Photo : MediaType.Video).getUri());
        return deleted || !file.exists();
    }

    public void deleteFromDevice(MediaFile mediaFile) {
        if (deleteFromStorage(mediaFile) && broadcast) {
            Intent intent = new Intent("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice");
            intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", mediaFile);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
