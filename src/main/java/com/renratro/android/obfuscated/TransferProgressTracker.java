/*
 * Tracks per-file entries and batch counters for transfers, and sends an OperationProgress
 * snapshot to the sync progress observable after each change. obtainEntry creates one entry per
 * key. Each entry adds bytes to its own count and to the shared transferredBytes, notifying with
 * type 1 about once per percent of the file. onFileDone and onFileCancelled count the file, notify
 * with type 2 and drop its entry.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracks transfer progress per key and publishes the aggregate progress to the sync progress observable.
 */
public class TransferProgressTracker {
    public final Map<Object, ProgressEntry> progressByKey;
    public final SyncProgressObservable notifier;
    public final Logger logger = LoggerFactory.getLogger(getClass());
    public int queueSize;
    public int processedCount;
    public int doneCount;
    public int cancelledCount;
    public long totalBytes;
    public long transferredBytes;
    public ArrayList<String> completedFingerprints = new ArrayList<>();

    public final Object lock = new Object();

    public TransferProgressTracker(int size) {
        progressByKey = new HashMap<>(size);
        notifier = (SyncProgressObservable) ViewRegistry.getInstance().get(RegistryKeys.SYNC_PROGRESS_OBSERVABLE);
    }

    public void clearCompleted() {
        if (completedFingerprints != null && completedFingerprints.size() > 0) completedFingerprints.clear();
    }

    /**
     * Either takes existing ProgressEntry instance from the progressByKey Map that is used to keep progress entries on a per Key basis.
     * If none are found, create a new one and return it.
     */
    @NonNull
    public synchronized ProgressEntry obtainEntry(Object key, long totalBytes) {
        // A key already present keeps its entry, and a later totalBytes argument is ignored for
        // it.
        if (!progressByKey.containsKey(key)) {
            ProgressEntry entry = new ProgressEntry();
            entry.key = key;
            entry.listener = new OperationProgress.SubProgress();
            entry.listener.subTotalBytes = totalBytes;
            // Threshold is one percent of the file, rounded up: 250 bytes give 3, and 0 bytes give
            // 0.
            entry.threshold = (int) Math.ceil(totalBytes / 100.0);
            progressByKey.put(key, entry);
        }
        return progressByKey.get(key);
    }

    public synchronized void notifyProgress(int type, Object key, @Nullable OperationProgress.SubProgress subProgress) {
        OperationProgress operationProgress = new OperationProgress(queueSize, type, processedCount, cancelledCount, totalBytes, transferredBytes, key, subProgress, doneCount);
        notifier.notifyObservers(operationProgress);
    }

    public synchronized void onFileDone(Object file) {
        // The fingerprint is kept so that a later cancel of the same file is not also counted. The
        // cast requires the key to be a MediaFile.
        completedFingerprints.add(((MediaFile) file).fileFingerPrint);
        doneCount++;
        notifyProgress(2, file, null);
        progressByKey.remove(file);
    }

    public synchronized void onFileCancelled(Object file) {
        if (!completedFingerprints.contains(((MediaFile) file).fileFingerPrint)) {
            cancelledCount++;
            notifyProgress(2, file, null);
            progressByKey.remove(file);
        } else {
            logger.d("Id available in cancelled file and done");
        }
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public synchronized void setTotals(int processedCount, long totalBytes) {
        this.processedCount = processedCount;
        this.totalBytes = totalBytes;
    }

    public class ProgressEntry {
        public Object key;
        public boolean finished = false;
        public OperationProgress.SubProgress listener;
        public long pending;
        public long threshold;

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        /**
         * Report any progress, throttled, to the listener
         */
        public synchronized void addProgress(long progress) {
            long currentThreshold = threshold;
            pending += progress;
            listener.currentBytes += progress;
            // Each entry locks on itself, so the shared total is updated under the common lock
            // object instead.
            synchronized (lock) {
                transferredBytes += progress;
            }

            // Skips while pending is below threshold and more than threshold remains. For a
            // 1000-byte file the threshold is 10: adding 4, then 4 stays quiet, and adding 4 more
            // makes pending 12, which notifies and leaves 2.
            if (pending < currentThreshold && listener.subTotalBytes - listener.currentBytes > currentThreshold) {
                // We only want to notify progress once if it changes atleast "threshold" amount of bytes
                return;
            }

            pending -= currentThreshold;
            notifyProgress(1, key, listener);
        }

        public synchronized void resetProgress() {
            synchronized (lock) {
                // Removes this file's bytes from the shared total before zeroing them, so a
                // restarted file is not counted twice.
                transferredBytes -= listener.currentBytes;
            }
            listener.currentBytes = 0;
            notifyProgress(0, key, listener);
        }
    }
}
