package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the render side.
 */
public final class BitmapHelper {

    /**
     * A 1 x 1 transparent bitmap, for a texture that must hold something before its real content
     * arrives (the sticker mask).
     */
    public static final Bitmap NOTHING_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    private BitmapHelper() {
    }
}
