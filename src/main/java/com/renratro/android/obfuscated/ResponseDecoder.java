package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a response into a T. HttpExecutor calls readResource for a 2xx status and handleError
 * for any other; handleError either returns a value or throws.
 */
public interface ResponseDecoder<T> {
    T readResource(int statusCode, HttpHeader[] headers, InputStream content) throws IOException;

    /**
     * content is the error body and may be null.
     */
    T handleError(int statusCode, HttpHeader[] headers, InputStream content) throws IOException;
}
