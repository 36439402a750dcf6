/*
 * Supplies one shared no-op transition and one shared factory, each cast to whatever resource type
 * the caller asks for. The casts hold because neither object keeps state tied to that type. The
 * factory ignores the data source and the first-resource flag and always returns the same
 * instance.
 */
package com.renratro.android.obfuscated;

import com.bumptech.glide.load.DataSource;

/**
 * An {@link ImageTransition} that never animates.
 *
 * @param <R> The type of resource that will be transitioned.
 */
public class NoTransition<R> implements ImageTransition<R> {

    public static class Factory<R> implements ImageTransitionFactory<R> {
        @Override
        @SuppressWarnings("unchecked")
        public ImageTransition<R> create(DataSource dataSource, boolean isFirstResource) {
            return (ImageTransition<R>) noTransition;
        }
    }

    public static final NoTransition<?> noTransition = new NoTransition<Object>();

    @SuppressWarnings("unchecked")
    public static <R> ImageTransition<R> getNoTransition() {
        return (ImageTransition<R>) noTransition;
    }

    public static final ImageTransitionFactory<?> noTransitionFactory = new NoTransition.Factory<Object>();

    @SuppressWarnings("unchecked")
    public static <R> ImageTransitionFactory<R> getNoTransitionFactory() {
        return (ImageTransitionFactory<R>) noTransitionFactory;
    }

    @Override
    public boolean onLoadFailed(Object current, ImageTransition.Adapter adapter) {
        // Returns false and leaves the adapter untouched.
        return false;
    }
}
