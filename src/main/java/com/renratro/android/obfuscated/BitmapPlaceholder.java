package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

/**
 * What a frame slot shows while its frame is not decoded yet: one transparent pixel.
 */
public final class BitmapPlaceholder {
    public static final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    private BitmapPlaceholder() {
    }
}
