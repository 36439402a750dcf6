/*
 * Final IOException subtype whose type alone marks the case. It adds only a message constructor
 * and cannot be subclassed.
 */
package com.renratro.android.home.sync.exception;

import java.io.IOException;

public final class CloudStorageExceededException extends IOException {

    private static final long serialVersionUID = 6984205403245615309L;

    public CloudStorageExceededException(String exception) {
        super(exception);
    }

}
