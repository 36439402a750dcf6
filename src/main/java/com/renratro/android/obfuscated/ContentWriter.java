package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a request body of type T to the connection's output stream.
 */
public interface ContentWriter<T> {
    void writeTo(T content, OutputStream out) throws IOException;

    /**
     * Sent as the Content-Type header; null sends none.
     */
    String getContentType();
}
