package com.renratro.android.obfuscated;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Download target that reports every byte written to the file's progress entry and stops with
 * FileDownloadCancelException once the user cancels downloads.
 */
public class ProgressOutputStream extends FilterOutputStream {
    public final TransferProgressTracker.ProgressEntry progress;
    public final String fileName;

    public ProgressOutputStream(OutputStream out, TransferProgressTracker.ProgressEntry progress, String fileName) {
        super(out);
        this.progress = progress;
        this.fileName = fileName;
    }

    /**
     * Counts bytes already on disk from an earlier attempt, so a resumed download's progress starts
     * there.
     */
    public void setInitialBytes(long bytes) {
        if (bytes > 0) {
            progress.addProgress(bytes);
        }
    }

    @Override
    public void write(int b) throws IOException {
        DownloadCancelController.getInstance().throwIfCancelled(fileName);
        out.write(b);
        progress.addProgress(1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        DownloadCancelController.getInstance().throwIfCancelled(fileName);
        out.write(buffer, offset, length);
        progress.addProgress(length);
    }
}
