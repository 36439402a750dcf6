package com.renratro.android.obfuscated;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stream helpers.
 */
public final class JsonWriter2 {
    private JsonWriter2() {
    }

    /**
     * Writes the text encoded with charset; null writes nothing.
     */
    public static void write(String text, OutputStream out, Charset charset) throws IOException {
        if (text != null) {
            out.write(text.getBytes(charset));
        }
    }
}
