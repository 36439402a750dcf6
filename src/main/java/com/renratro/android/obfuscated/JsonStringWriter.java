/*
 * Writes a string to an output stream through JsonWriter2 using the platform default charset, and
 * reports its content type as application/json.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class JsonStringWriter implements ContentWriter<String> {
    @Override
    public void writeTo(String s, OutputStream os)
            throws IOException {
        JsonWriter2.write(s, os, Charset.defaultCharset());
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
