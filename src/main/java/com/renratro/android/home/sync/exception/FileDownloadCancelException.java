package com.renratro.android.home.sync.exception;

import java.io.IOException;

/**
 * Thrown when the user cancels a cloud download; OperationSyncTask never retries it.
 */
public class FileDownloadCancelException extends IOException {

    public FileDownloadCancelException(String message) {
        super(message);
    }
}
