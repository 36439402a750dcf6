package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

/**
 * Tracks whether a resource has been released.
 */
public abstract class ReleaseGuard {
    /**
     * Constructs an uninitialized ReleaseGuard.
     * Use create() for a default implementation.
     */
    public ReleaseGuard() {}

    /**
     * Creates a release guard.
     *
     * @return The new release guard, never null.
     */
    @NonNull
    public static ReleaseGuard create() {
        return new DefaultReleaseGuard();
    }

    /**
     * Sets a flag indicating whether the resource is released.
     *
     * @param released True if the resource has been released.
     */
    public abstract void setReleased(boolean released);

    /**
     * Throws an exception if the resource is released.
     *
     * @throws IllegalStateException if the resource has already been released.
     */
    public abstract void throwIfReleased();

    public static class DefaultReleaseGuard extends ReleaseGuard {

        public volatile boolean released;

        @Override
        public void setReleased(final boolean released) {
            this.released = released;
        }

        @Override
        public void throwIfReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
