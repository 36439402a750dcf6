/*
 * Keeps one process-wide cancellation flag behind a lazily created shared instance.
 * throwIfCancelled turns a set flag into a FileDownloadCancelException that names the file. The
 * flag stays set until setCancelled(false) is called.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.exception.FileDownloadCancelException;

public class DownloadCancelController {

    public static DownloadCancelController instance;
    /**
     * Being volatile lets unsynchronized readers see writes made on other threads.
     */
    public volatile boolean cancelled;

    public static synchronized DownloadCancelController getInstance() {
        if (instance == null) {
            instance = new DownloadCancelController();
        }
        return instance;
    }

    public final void throwIfCancelled(String fileName) throws FileDownloadCancelException {
        if (cancelled) {
            throw new FileDownloadCancelException(fileName);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
