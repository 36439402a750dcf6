package com.renratro.android.obfuscated;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers.
 */
public final class IoUtils {

    /**
     * Closes each non-null argument, ignoring failures.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException | RuntimeException ignored) {
                    // nothing to do
                }
            }
        }
    }

    public static void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (RuntimeException ignored) {
                // nothing to do
            }
        }
    }

    /**
     * Copies until the end of the input and returns the number of bytes copied. Neither stream is
     * closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /**
     * Reads the whole stream as UTF-8.
     */
    public static String readString(InputStream in) throws IOException {
        return new String(StreamUtils.readFully(in), StandardCharsets.UTF_8);
    }
}
