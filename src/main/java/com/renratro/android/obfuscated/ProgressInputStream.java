package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.exception.SyncCancelledException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Upload source that reports every byte read to the file's progress entry and stops with
 * SyncCancelledException once the sync is cancelled or the app is being reset.
 */
public class ProgressInputStream extends FilterInputStream {
    public final TransferProgressTracker.ProgressEntry progress;
    public final String fileName;

    /**
     * retrying and retryOnFailure come from the running operation; a retry pass counts from zero
     * again because OperationSyncTask resets the entry before each pass.
     */
    public ProgressInputStream(InputStream in, TransferProgressTracker.ProgressEntry progress, String fileName,
            boolean retrying, boolean retryOnFailure) {
        super(in);
        this.progress = progress;
        this.fileName = fileName;
    }

    @Override
    public int read() throws IOException {
        checkCancelled();
        int b = super.read();
        if (b >= 0) {
            progress.addProgress(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        checkCancelled();
        int count = super.read(buffer, offset, length);
        if (count > 0) {
            progress.addProgress(count);
        }
        return count;
    }

    public final void checkCancelled() throws SyncCancelledException {
        SyncState state = SyncState.getInstance();
        if (state.isCancelled() || state.isAborted()) {
            throw new SyncCancelledException("Upload of " + fileName + " cancelled");
        }
    }
}
