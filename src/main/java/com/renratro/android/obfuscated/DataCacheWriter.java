package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * A {@link DiskCache.Writer2} implementation that uses a {@link ResourceEncoder} to
 * write data to cache.
 *
 * @param <DataType> The type of the data that will be contained in the resource that will be
 *                   written into the cache.
 */
public class DataCacheWriter<DataType> implements DiskCache.Writer2 {
    /**
     * All three values are fixed when the writer is built, so each write encodes the same data.
     */
    public final ResourceEncoder<DataType> encoder;
    public final DataType data;
    public final EncodeOptions options;

    public DataCacheWriter(ResourceEncoder<DataType> encoder, DataType data, EncodeOptions options) {
        this.encoder = encoder;
        this.data = data;
        this.options = options;
    }

    @Override
    public boolean write(@NonNull File file) {
        // Returns the encoder's success flag straight to the disk cache.
        return encoder.encode(data, file, options);
    }
}
