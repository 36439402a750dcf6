package com.renratro.android.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

    /**
     * Reads the stream to its end; the stream is not closed.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
