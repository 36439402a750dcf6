/*
 * Narrows the return type of four Glide option setters, so that a chain of override,
 * diskCacheStrategy and placeholder calls stays a ThumbnailOptions. Each override calls
 * RequestOptions and casts its result back to this class.
 */
package com.renratro.android.obfuscated;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/** Glide request options whose chained setters used here keep the ThumbnailOptions type. */
public class ThumbnailOptions extends RequestOptions {

    @NonNull
    @Override
    public ThumbnailOptions override(int width, int height) {
        // The cast succeeds only while the parent setter returns an object of this class. The
        // other three setters below rely on the same rule.
        return (ThumbnailOptions) super.override(width, height);
    }

    @NonNull
    @Override
    public ThumbnailOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (ThumbnailOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    public ThumbnailOptions placeholder(@DrawableRes int resourceId) {
        return (ThumbnailOptions) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    public ThumbnailOptions placeholder(@Nullable Drawable drawable) {
        return (ThumbnailOptions) super.placeholder(drawable);
    }
}
