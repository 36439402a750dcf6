package com.renratro.android.obfuscated;

import java.io.InputStream;

/**
 * true for any 2xx answer; an error status throws HttpStatusException.
 */
public class BooleanResponse extends EmptyResponse<Boolean> {
    @Override
    public Boolean readResource(int statusCode, HttpHeader[] headers, InputStream content) {
        return Boolean.TRUE;
    }
}
