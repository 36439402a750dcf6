package com.renratro.android.obfuscated;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Base {@link ListenableResult} implementation with empty lifecycle callbacks that only keeps the request.
 *
 * @param <T> The type of resource the given target can be used to load.
 */
@Deprecated
public abstract class BaseTarget<T> implements ListenableResult<T> {
    /**
     * Set through setRequest and returned unchanged by getRequest; it is null until set. All
     * lifecycle callbacks below are no-ops, so subclasses override only the ones they need.
     */
    public Request2 request;

    @Override
    public void setRequest(@Nullable Request2 request) {
        this.request = request;
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // Do nothing.
    }

    @Override
    public void onDestroy() {
        // Do nothing.
    }

    @Override
    public void onStart() {
        // Do nothing.
    }

    @Override
    public void onStop() {
        // Do nothing.
    }

    @Nullable
    @Override
    public Request2 getRequest() {
        return request;
    }
}
