package com.renratro.android.obfuscated;

/**
 * Final; it declares no constructors.
 */
public final class Defaults {
    /**
     * The image the editor loads when no source is set.
     */
    public static final int image = R.drawable.imgly_broken_or_missing_file;
}
