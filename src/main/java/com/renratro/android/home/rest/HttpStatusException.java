/*
 * Carries the HTTP status code and an optional response body of a failed request, and builds its
 * message from the status. The one-argument constructor leaves the body null.
 */
package com.renratro.android.home.rest;

import com.renratro.android.home.http.ClientProtocolException;

public class HttpStatusException extends ClientProtocolException {

    private int mStatus;
    private Object mBody;

    public HttpStatusException(int status) {
        this(status, null);
    }

    public HttpStatusException(int status, Object body) {
        super("Invalid status code receieved from server: " + status);
        mStatus = status;
        mBody = body;
    }

    @SuppressWarnings("unchecked")
    public <T> T getBody() {
        return (T) mBody;
    }

    public int getStatus() {
        return mStatus;
    }
}
