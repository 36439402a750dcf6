/*
 * Decodes a Drawable into a Resource without transforming it.
 */
package com.renratro.android.obfuscated;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A {@link ResourceDecoder} for {@link Drawable} sources.
 */
public class DrawableResourceDecoder implements ResourceDecoder<Drawable, Drawable> {

    @Override
    public boolean handles(@NonNull Drawable source, @NonNull EncodeOptions options) {
        // Accepts every drawable, whatever the options.
        return true;
    }

    @Nullable
    @Override
    public Resource<Drawable> decode(@NonNull Drawable source, int width, int height,
            @NonNull EncodeOptions options) {
        // Width, height and options are ignored; the drawable is only wrapped by
        // DrawableResourceFactory.
        return DrawableResourceFactory.create(source);
    }
}
