package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * Interface for disk cache implementations.
 */
public interface DiskCache {

    /**
     * Builds a {@link DiskCache}.
     */
    interface Factory {
        /**
         * Returns a DiskCache, or {@code null}.
         */
        @Nullable
        DiskCache build();
    }

    /**
     * Writes to a file in the cache.
     */
    interface Writer {

        /**
         * @param file The File in which to write.
         */
        boolean write(@NonNull File file);
    }

    /**
     * Returns the File for the given key, or {@code null}.
     *
     * @param key The key to check.
     */
    @Nullable
    File getFile(DigestibleKey key);

    /**
     * Writes the entry for the given key.
     *
     * @param key The key for the entry to write.
     * @param writer The Writer that writes the entry to the File.
     */
    void put(DigestibleKey key, Writer writer);

    /**
     * Clears the disk cache.
     */
    void clear();
}
