/*
 * An IOException carrying the HTTP status plus the service's own error code and message alongside
 * the exception text. Because it extends IOException, it passes through I/O code paths and can be
 * caught as one.
 */
package com.renratro.android.home.sync.exception;

import java.io.IOException;

public class AmazonException extends IOException {

    private static final long serialVersionUID = 3565993354171990524L;

    private int mHttpStatusCode;
    private String mAmazonErrorCode;
    private String mAmazonErrorMessage;

    public AmazonException(String exception, int httpStatusCode, String amazonErrorCode, String amazonErrorMessage) {
        super(exception);
        mHttpStatusCode = httpStatusCode;
        mAmazonErrorCode = amazonErrorCode;
        mAmazonErrorMessage = amazonErrorMessage;
    }

    public String getAmazonErrorMessage() {
        return mAmazonErrorMessage;
    }

    /**
     * Returns the service error code, not the HTTP status, which getHttpStatusCode gives.
     */
    public String getErrorCode() {
        return mAmazonErrorCode;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

}
