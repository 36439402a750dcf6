/*
 * Holds sync flags in one process-wide instance, which getInstance creates lazily under the class
 * lock. The setters are synchronized on the instance, while the getters read the fields directly.
 * checkCancelled lets running work stop by throwing SyncCancelledException once cancelled or
 * aborted is set. The timestamp is stored and returned but is not checked here.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.exception.SyncCancelledException;

public class SyncState {

    public boolean cancelled;
    public boolean paused;
    public boolean aborted;
    public static SyncState instance;
    public long timestamp = 0;

    public static synchronized SyncState getInstance() {
        if (instance == null) {
            instance = new SyncState();
        }
        return instance;
    }

    public final void checkCancelled(String msg) throws SyncCancelledException {
        // A paused state does not trigger the exception; only cancelled or aborted do.
        if (cancelled || aborted) {
            throw new SyncCancelledException(msg);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public synchronized void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public synchronized void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public synchronized void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isAborted() {
        return aborted;
    }

    public boolean isPaused() {
        return paused;
    }

}
