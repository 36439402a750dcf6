package com.renratro.android.obfuscated;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Where the brush drawing code gets its working bitmaps (the brush stamp) from.
 */
public interface BitmapProvider {

    @NonNull
    Bitmap createBitmap(int width, int height, @NonNull Bitmap.Config config);

    /**
     * The provider in use: plain new bitmaps.
     */
    @NonNull
    static BitmapProvider get() {
        return Bitmap::createBitmap;
    }
}
