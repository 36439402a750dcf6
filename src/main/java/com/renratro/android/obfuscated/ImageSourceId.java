package com.renratro.android.obfuscated;

/**
 * Image sources of the editor's renderer.
 */
public final class ImageSourceId {
    /**
     * A fully transparent image, drawn where no layer covers the photo.
     */
    public static final int transparentIdentity = R.drawable.imgly_transparent_identity;

    private ImageSourceId() {
    }
}
