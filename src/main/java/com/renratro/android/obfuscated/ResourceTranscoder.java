package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Converts a resource of one type into a resource of another type.
 *
 * @param <Z> The type of the resource to convert.
 * @param <R> The type of the converted resource.
 */
public interface ResourceTranscoder<Z, R> {

    /**
     * Transcodes the resource to a resource of a new type.
     *
     * @param toTranscode The resource to transcode.
     */
    @Nullable
    Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull EncodeOptions options);

}
