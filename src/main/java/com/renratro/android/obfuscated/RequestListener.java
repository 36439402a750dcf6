package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

/**
 * Callbacks for the outcome of an image load request.
 *
 * @param <R> The type of the loaded resource.
 */
public interface RequestListener<R> {
    /**
     * Called when a load fails.
     */
    boolean a(@Nullable GlideException e, Object model,
              ql0<R> target,
              boolean isFirstResource);

    /**
     * Called when a resource has been loaded.
     */
    boolean f(R resource, Object model,
              ql0<R> target, DataSource dataSource,
              boolean isFirstResource);
}
