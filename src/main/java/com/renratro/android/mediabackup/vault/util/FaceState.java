/*
 * Pairs three states with lowercase strings. parse matches by exact, case-sensitive text, so null,
 * "none", "Added" or any other text yields None.
 */
package com.renratro.android.mediabackup.vault.util;

public enum FaceState {
    None("none"),
    Added("added"),
    Deleted("deleted");

    private final String mState;

    private FaceState(String state) {
        mState = state;
    }

    public final String getState() {
        return mState;
    }

    public static FaceState parse(final String value) {
        if (FaceState.Added.getState().equals(value)) {
            return FaceState.Added;
        }
        if (FaceState.Deleted.getState().equals(value)) {
            return FaceState.Deleted;
        }
        return FaceState.None;
    }
}
