package com.renratro.android.mediabackup.vault;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * The phone's media scanner (robolectric.properties registers this shadow): a file the app asks it to scan is
 * listed in the media store (HostMediaStore.scan), and the caller hears of it with the file's item. Robolectric's
 * own only records the paths.
 */
@Implements(MediaScannerConnection.class)
public class HostMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri item = HostMediaStore.scan(new File(path));
            if (callback != null) callback.onScanCompleted(path, item);
        }
    }
}
