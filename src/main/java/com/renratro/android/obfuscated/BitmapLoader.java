package com.renratro.android.obfuscated;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

/**
 * Loads a drawable resource as a bitmap: a bitmap resource is decoded, any other drawable
 * (shape, vector) is drawn on a bitmap of its intrinsic size (1 x 1 when it has none).
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    @NonNull
    public static Bitmap load(@NonNull Resources resources, @DrawableRes int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = ResourcesCompat.getDrawable(resources, resId, null);
        int width = drawable == null ? 1 : Math.max(1, drawable.getIntrinsicWidth());
        int height = drawable == null ? 1 : Math.max(1, drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
