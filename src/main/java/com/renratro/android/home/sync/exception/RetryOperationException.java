package com.renratro.android.home.sync.exception;

import java.io.IOException;

/**
 * Wraps a transfer failure that OperationSyncTask should retry; the cause tells why.
 */
public class RetryOperationException extends IOException {

    public RetryOperationException(Throwable cause) {
        super(cause);
    }
}
