/*
 * IOException subtype whose type alone marks the case. It adds only a message constructor and
 * stays open to subclassing.
 */
package com.renratro.android.home.sync.exception;

import java.io.IOException;

public class SyncCancelledException extends IOException {

    private static final long serialVersionUID = 4923244683044230086L;

    public SyncCancelledException(String exception) {
        super(exception);
    }

}
