package com.renratro.android.obfuscated;

/**
 * A setting value that saves and restores its own state for the history
 * ({@link ly.img.android.pesdk.backend.model.constant.RevertStrategy#REVERTIBLE_INTERFACE}).
 */
public interface Revertible {
    /**
     * A snapshot of the current state, later handed back to {@link #revertState(Object)}.
     */
    Object createSavedState();

    void revertState(Object savedState);
}
