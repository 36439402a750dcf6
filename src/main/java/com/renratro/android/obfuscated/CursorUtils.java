package com.renratro.android.obfuscated;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

/**
 * Null-safe closing of cursors and streams.
 */
public final class CursorUtils {
    private CursorUtils() {
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeCursor(Cursor cursor) {
        close(cursor);
    }

    /**
     * Closes each non-null item; an IOException from one does not stop the others.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
