package com.renratro.android.obfuscated;

/**
 * Drawables of the editor's renderer.
 */
public final class DrawableResources {
    /**
     * Shown in place of a source that can't be decoded.
     */
    public static final int imgly_broken_or_missing_file = R.drawable.imgly_broken_or_missing_file;

    private DrawableResources() {
    }
}
