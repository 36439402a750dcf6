/*
 * Draws one group of contents several times, each copy under its own transform and opacity, with
 * the copy count, offset and transform taken from the repeater shape's animations. The constructor
 * hands each animation to the layer and this object to each animation, and onValueChanged
 * invalidates the drawable. createContentGroup must run first: it moves the contents before this
 * one into a private ShapeGroup, which draw, getPath, computeBounds and setContents all use.
 */
package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class RepeaterContent
    implements
    DrawableContent,
    PathContent,
    ModifierContent,
    BaseKeyframeAnimation.AnimationListener,
    KeyPathElement {
  /**
   * Scratch matrix shared by draw and getPath, reset with set for every copy.
   */
  public final Matrix matrix = new Matrix();
  public final Path path = new Path();
  public final LottieDrawable lottieDrawable;
  public final BaseLayer layer;

  public final String name;
  public final BaseKeyframeAnimation<Float, Float> copies;
  public final BaseKeyframeAnimation<Float, Float> offset;
  public final TransformAnimation transform;

  public ShapeGroup contentGroup;

  public RepeaterContent(
      LottieDrawable lottieDrawable,
      BaseLayer layer,
      RepeaterShape repeater) {
    this.lottieDrawable = lottieDrawable;
    this.layer = layer;
    this.name = repeater.c();
    hidden = repeater.f();

    BaseKeyframeAnimation<Float, Float> copies =
        repeater.b().a();
    this.copies = copies;
    layer.i(copies);
    copies.a(this);

    BaseKeyframeAnimation<Float, Float> offset =
        repeater.d().a();
    this.offset = offset;
    layer.i(offset);
    offset.a(this);

    this.transform = repeater.e().b();
    this.transform.a(layer);
    this.transform.b(this);
  }

  public final boolean hidden;

  @Override
  public void onValueChanged() {
    lottieDrawable.invalidateSelf();
  }

  @Override
  public void setContents(List<GraphNode> contentsBefore, List<GraphNode> contentsAfter) {
    contentGroup.setContents(contentsBefore, contentsAfter);
  }

  @Override
  public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
      KeyPath currentPartialKeyPath) {
    MiscUtils.k(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  @Override
  public void computeBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
    contentGroup.getBounds(outBounds, parentMatrix, applyParents);
  }

  @Override
  public void createContentGroup(ListIterator<GraphNode> contentsIterator) {
    // A second call returns early, so contents are taken only once.
    if (contentGroup != null) {
      return;
    }
    // Move the iterator back to this content so that no content before it (in the draw order)
    // is taken.
    while (contentsIterator.hasPrevious() && contentsIterator.previous() != this) {
      // Do nothing.
    }

    // Take [A, B, this, C] with the cursor at the end. The first loop stops between B and this,
    // and this loop takes B then A, removing both. Reversing gives [A, B] and leaves [this, C].
    List<GraphNode> contentsAfter = new ArrayList<>();
     while (contentsIterator.hasPrevious()) {
      contentsAfter.add(contentsIterator.previous());
      contentsIterator.remove();
    }

    
    Collections.reverse(contentsAfter);

    contentGroup = new ShapeGroup(lottieDrawable, layer, "Repeater", hidden, contentsAfter, null);
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    float copies = this.copies.h();
    float offset = this.offset.h();
    float startOpacity = transform.i().h() / 100f;
    float endOpacity = transform.e().h() / 100f;

    // The count is truncated: 3.7 copies draws i = 2, 1, 0. The highest index is drawn first, so
    // copy 0 ends on top.
    for (int i = (int) copies - 1; i >= 0; i--) {
      matrix.set(parentMatrix);

      matrix.preConcat(transform.g(i + offset));

      // i / copies uses the untruncated count, so with 3.7 copies, i = 2 gives about 0.54. The
      // opacities were divided by 100 above, so 50 becomes 0.5, and the product with parentAlpha
      // is truncated, so 255 × 0.5 gives 127.
      float alpha = MiscUtils.i(startOpacity, endOpacity, i / copies);
      contentGroup.draw(canvas, matrix, (int) (parentAlpha * alpha));
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Path getPath() {
    Path contentGroupPath = contentGroup.getPath();
    // The shared path field is rebuilt on every call, so a returned Path is overwritten by the
    // next call. Only each copy's own transform is applied, with no parent matrix.
    path.reset();
    float copies = this.copies.h();
    float offset = this.offset.h();
    for (int i = (int) copies - 1; i >= 0; i--) {
      matrix.set(transform.g(i + offset));
      path.addPath(contentGroupPath, matrix);
    }
    return path;
  }

  @Override
  public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
    // The transform gets the first chance. Otherwise LottieProperty.u goes to copies and
    // LottieProperty.v to offset, and other properties are ignored.
    if (transform.c(property, callback)) {
      return;
    } else if (property == LottieProperty.u) {
      copies.n((LottieValueCallback<Float>) callback);
    } else if (property == LottieProperty.v) {
      offset.n((LottieValueCallback<Float>) callback);
    }
  }
}
