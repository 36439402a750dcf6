/*
 * Adds to a resource encoder a method that picks Glide's encode strategy from given options.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;

public interface EncodeStrategyProvider<T> extends ResourceEncoder<Resource<T>> {

    @NonNull
    EncodeStrategy getEncodeStrategy(@NonNull EncodeOptions options);
}
