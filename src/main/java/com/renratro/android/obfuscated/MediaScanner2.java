package com.renratro.android.obfuscated;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks the system media scanner to index written files, so they show up in the media store, and
 * counts the scans still running.
 */
public class MediaScanner2 {
    public final AtomicInteger pendingScans = new AtomicInteger();

    /**
     * Scans one path. Used after a sync ends (onCancel false) or is cancelled (onCancel true); both
     * index the same tree.
     */
    public static void scan(Context context, String path, boolean onCancel) {
        new MediaScanner2().scanFile(context, path, null);
    }

    public void scanFile(Context context, String path, MediaScannerConnection.OnScanCompletedListener listener) {
        pendingScans.incrementAndGet();
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] {path}, null,
                (scannedPath, uri) -> {
                    pendingScans.decrementAndGet();
                    if (listener != null) {
                        listener.onScanCompleted(scannedPath, uri);
                    }
                });
    }

    public void reset() {
        pendingScans.set(0);
    }
}
