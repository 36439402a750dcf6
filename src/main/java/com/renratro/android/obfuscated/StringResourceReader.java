/*
 * Reads the entire response body into a String using the platform default charset. The response
 * code and headers are not used.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class StringResourceReader extends EmptyResponse<String> {
    @Override
    public String readResource(int responseCode, HttpHeader[] headers, InputStream inputStream) throws IOException {
        return new String(StreamUtils.readFully(inputStream), Charset.defaultCharset());
    }
}
