package com.renratro.android.obfuscated;

import java.io.InputStream;

/**
 * For calls whose answer is only "handled or not": a 2xx status yields Boolean.TRUE, and the
 * subclass decides in handleError what an error status yields.
 */
public abstract class ResponseErrorHandler<T> implements ResponseDecoder<T> {
    @SuppressWarnings("unchecked")
    @Override
    public T readResource(int statusCode, HttpHeader[] headers, InputStream content) {
        return (T) Boolean.TRUE;
    }
}
