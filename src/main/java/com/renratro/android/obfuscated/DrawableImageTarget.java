package com.renratro.android.obfuscated;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * Target that shows a loaded drawable in an ImageView.
 */
public class DrawableImageTarget extends BaseImageViewTarget<Drawable> {
  /**
   * Creates a new DrawableImageTarget for the given ImageView.
   *
   * @param view the view to wrap
   */
  public DrawableImageTarget(ImageView view) {
    super(view);
  }

  /**
   * Creates a new DrawableImageTarget for the given ImageView.
   *
   * @param view the view to wrap
   */
  @Deprecated
  public DrawableImageTarget(ImageView view, boolean waitForLayout) {
    super(view, waitForLayout);
  }

  /**
   * A null resource is passed through and leaves the ImageView showing no drawable. The
   * waitForLayout flag is handled entirely by the base class.
   */
  @Override public void setResource(@Nullable Drawable resource) {
    view.setImageDrawable(resource);
  }
}
