/*
 * IOException subtype whose type alone marks the case. It adds only a message constructor and
 * stays open to subclassing.
 */
package com.renratro.android.home.sync.exception;

import java.io.IOException;

public class ETagMismatchException extends IOException {

    private static final long serialVersionUID = -2498725192801194235L;

    public ETagMismatchException(String exception) {
        super(exception);
    }

}
