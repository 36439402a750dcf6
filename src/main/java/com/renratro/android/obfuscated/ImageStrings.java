package com.renratro.android.obfuscated;

/**
 * Texts about the photos the editor opens.
 */
public final class ImageStrings {
    public static final int unsupportedImage = R.string.imgly_unsupported_image;
}
