package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * The icon of a colour option: a fixed background image with a foreground image painted in the
 * option's colour on top. The two images are decoded once, on first use.
 */
public class ColoredBitmapSource {
  @NonNull
  private final ImageSource background;
  @NonNull
  private final ImageSource foreground;
  @Nullable
  private Bitmap backgroundBitmap;
  @Nullable
  private Bitmap foregroundBitmap;

  public ColoredBitmapSource(@NonNull ImageSource background, @NonNull ImageSource foreground) {
    this.background = background;
    this.foreground = foreground;
  }

  /**
   * A new bitmap of the background with the foreground in the given colour (the foreground's
   * alpha kept). Empty (1 x 1, transparent) when neither image can be decoded.
   */
  @NonNull
  @WorkerThread
  public synchronized Bitmap getColoredBitmap(@ColorInt int color) {
    if (backgroundBitmap == null) {
      backgroundBitmap = background.getBitmap();
    }
    if (foregroundBitmap == null) {
      foregroundBitmap = foreground.getBitmap();
    }
    Bitmap base = backgroundBitmap != null ? backgroundBitmap : foregroundBitmap;
    if (base == null) {
      return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
    Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    if (backgroundBitmap != null) {
      canvas.drawBitmap(backgroundBitmap, 0, 0, null);
    }
    if (foregroundBitmap != null) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
      paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
      // Scaled onto the background's size when the two differ.
      canvas.drawBitmap(foregroundBitmap, null,
          new android.graphics.Rect(0, 0, result.getWidth(), result.getHeight()), paint);
    }
    return result;
  }
}
