package com.renratro.android.home.http;

/**
 * A 503 answer that says when to come back: serverRetryTime is the Retry-After header and
 * randomRetryTime the optional Retry-After-Randomize header, both in seconds as sent.
 */
public class ServerUnavailableException extends ClientProtocolException {
    public final int statusCode;
    public final String serverRetryTime;
    public final String randomRetryTime;

    public ServerUnavailableException(int statusCode, String serverRetryTime, String randomRetryTime) {
        super("Server unavailable (" + statusCode + "), retry after " + serverRetryTime + " s");
        this.statusCode = statusCode;
        this.serverRetryTime = serverRetryTime;
        this.randomRetryTime = randomRetryTime;
    }
}
