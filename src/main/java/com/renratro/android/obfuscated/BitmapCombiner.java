package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * Puts one bitmap over another.
 */
public final class BitmapCombiner {

    private BitmapCombiner() {
    }

    /**
     * A new bitmap of the base's size: the base with the overlay drawn over it, scaled to the
     * base's size. Neither input is changed.
     */
    @NonNull
    public static Bitmap combine(@NonNull Bitmap base, @NonNull Bitmap overlay) {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }
}
