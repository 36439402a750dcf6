package com.renratro.android.home.http;

import java.io.IOException;

/**
 * The server answered in a way the client cannot accept.
 */
public class ClientProtocolException extends IOException {
    public ClientProtocolException(String message) {
        super(message);
    }
}
