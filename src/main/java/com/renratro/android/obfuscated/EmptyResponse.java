package com.renratro.android.obfuscated;

import com.renratro.android.home.rest.HttpStatusException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Ignores the body of a successful response and returns null; an error status throws
 * HttpStatusException.
 */
public class EmptyResponse<T> implements ResponseDecoder<T> {
    @Override
    public T readResource(int statusCode, HttpHeader[] headers, InputStream content) throws IOException {
        return null;
    }

    @Override
    public T handleError(int statusCode, HttpHeader[] headers, InputStream content) throws IOException {
        throw new HttpStatusException(statusCode);
    }
}
