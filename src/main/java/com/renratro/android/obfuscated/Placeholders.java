package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

/**
 * Stand-in images for images that cannot be decoded.
 */
public final class Placeholders {
    /**
     * One transparent pixel: drawn in place of an image that is missing, it shows nothing.
     */
    public static final Bitmap FALLBACK_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    private Placeholders() {
    }
}
