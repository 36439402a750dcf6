/*
 * Turns a Bitmap resource into a BitmapDrawable resource tied to one Resources instance. All three
 * constructors end in the one that stores it, and transcode hands it with the input to
 * LazyBitmapDrawableResource.c.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** An {@link ResourceTranscoder} that converts {@link Bitmap}s into {@link BitmapDrawable}s. */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
  public final Resources resources;
  
  /**
   * The bitmapPool argument is ignored; only resources is kept.
   */
  @Deprecated
  public BitmapDrawableTranscoder(
      @NonNull Resources resources, BitmapPool bitmapPool) {
    this(resources);
  }

  public BitmapDrawableTranscoder(@NonNull Resources resources) {
    this.resources = Preconditions.d(resources);
  }

  /**
   * Only the Context's Resources are kept, not the Context itself.
   */
  public BitmapDrawableTranscoder(@NonNull Context context) {
    this(context.getResources());
  }

  @Nullable
  @Override
  public Resource<BitmapDrawable> transcode(
      @NonNull Resource<Bitmap> toTranscode, @NonNull EncodeOptions options) {
    return LazyBitmapDrawableResource.c(resources, toTranscode);
  }
}
