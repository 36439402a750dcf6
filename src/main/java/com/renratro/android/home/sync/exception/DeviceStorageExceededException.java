/*
 * Final IOException subtype whose type alone marks the case. It adds only a message constructor
 * and cannot be subclassed.
 */
package com.renratro.android.home.sync.exception;

import java.io.IOException;

public final class DeviceStorageExceededException extends IOException {
    private static final long serialVersionUID = 5693518080169892350L;

    public DeviceStorageExceededException(String exception) {
        super(exception);
    }

}
