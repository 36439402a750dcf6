/*
 * Builds an Android Path for a Lottie rounded rectangle from animated position, size and corner
 * roundness. The constructor creates the three animations, hands each to layer.i and passes this
 * to its a method. onValueChanged marks the cached path stale and invalidates the drawable.
 * setContents collects simultaneous trim paths and a CornerRadiusContent from the preceding
 * contents, and getPath rebuilds the path only when stale, applies the trims and caches the
 * result.
 */
package com.renratro.android.obfuscated;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.a;

import java.util.List;

/**
 * Container class to describe a path that is a rectangle with rounded corners.
 */
public class RoundedRectContent implements BaseKeyframeAnimation.AnimationListener, KeyPathElement, PathContent {
  public final String name;

  public final LottieDrawable drawable;
  public final BaseKeyframeAnimation<?, PointF> sizeAnimation;
  public final BaseKeyframeAnimation<?, PointF> positionAnimation;
  public final BaseKeyframeAnimation<?, Float> roundness;
  /**
   * Set only from a CornerRadiusContent in setContents; getPath falls back to it when the
   * roundness radius is exactly zero.
   */
  @Nullable public BaseKeyframeAnimation<Float, Float> cornerRadius = null;

  public final boolean hidden;
  public final Path path = new Path();
  public final RectF rect = new RectF();
  public final PathTrimContents trimPaths = new PathTrimContents();
  /**
   * When false, getPath rebuilds; invalidateCache clears it and every rebuild sets it, including
   * the hidden case.
   */
  public boolean pathValid;

  public RoundedRectContent(LottieDrawable drawable, a layer, RoundedRectModel rectShape) {
    this.name = rectShape.getName();
    this.hidden = rectShape.isHidden();
    this.drawable = drawable;
    positionAnimation = rectShape.getPosition().createAnimation();
    sizeAnimation = rectShape.getSize().createAnimation();
    roundness = rectShape.getCornerRadius().createAnimation();

    layer.i(this.positionAnimation);
    layer.i(this.sizeAnimation);
    layer.i(this.roundness);

    this.positionAnimation.a(this);
    this.sizeAnimation.a(this);
    this.roundness.a(this);
  }

  private void invalidateCache() {
    pathValid = false;
    drawable.invalidateSelf();
  }

  @Override public void onValueChanged() {
    invalidateCache();
  }

  @Override public void setContents(List<GraphNode> contentsBefore, List<GraphNode> contentsAfter) {
    for (int i = 0; i < contentsBefore.size(); i++) {
      GraphNode content = contentsBefore.get(i);

      // Only contentsBefore is scanned, and this is added to each trim path; with several
      // CornerRadiusContent entries, the last one wins.
      if (content instanceof ShapeTrimPathContent
          && ((ShapeTrimPathContent) content).getType() == ShapeTrimPath.Type.SIMULTANEOUSLY) {
        ShapeTrimPathContent trimPath = (ShapeTrimPathContent) content;
        this.trimPaths.addTrimPath(trimPath);
        trimPath.addListener(this);
      } else if (content instanceof CornerRadiusContent) {
        cornerRadius = ((CornerRadiusContent) content).getRoundedCorners();
      }
    }
  }

  @Override public void resolveKeyPath(
      KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    MiscUtils.k(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  @Override public String getName() {
    return name;
  }

  @Override public Path getPath() {
    if (pathValid) {
      return path;
    }

    path.reset();

    // A hidden shape caches an empty path until invalidated.
    if (hidden) {
      pathValid = true;
      return path;
    }

    PointF size = sizeAnimation.h();
    float halfWidth = size.x / 2f;
    float halfHeight = size.y / 2f;

    // A null roundness counts as 0; the CornerRadiusContent value applies only when the radius is
    // exactly 0, and is capped at the smaller half-extent.
    float r = roundness == null ? 0f : ((FloatKeyframeAnimation) roundness).p();
    if (r == 0 && cornerRadius != null) {
      r = Math.min(cornerRadius.h(), Math.min(halfWidth, halfHeight));
    }

    // Clamping keeps opposite arcs from overlapping: size 100x40 with radius 30 gives half sizes
    // 50 and 20, so r becomes 20 and the short sides become full semicircles with zero-length
    // straight edges.
    float minDifference = Math.min(halfWidth, halfHeight);
    if (r > minDifference) {
      r = minDifference;
    }

    // Start at the top of the right edge.
    PointF position = positionAnimation.h();
    // Points run clockwise on screen, with y growing downward: right edge, bottom, left, top. Each
    // corner arc sits in a 2r square, and start angles 0, 90, 180 and 270 mean right, bottom, left
    // and top, each sweeping 90 degrees.
    path.moveTo(position.x + halfWidth, position.y - halfHeight + r);
    // Right edge
    path.lineTo(position.x + halfWidth, position.y + halfHeight - r);
    // Bottom right corner
    if (r > 0) {
      rect.set(
          position.x + halfWidth - 2 * r, position.y + halfHeight - 2 * r,
          position.x + halfWidth, position.y + halfHeight);
      // With forceMoveTo false the arc is joined to the current point by a line, which has zero
      // length here because the edge ends where the arc starts.
      path.arcTo(rect, 0, 90, false);
    }

    // Line bottom edge
    path.lineTo(position.x - halfWidth + r, position.y + halfHeight);
    // Bottom left corner
    if (r > 0) {
      rect.set(
          position.x - halfWidth, position.y + halfHeight - 2 * r,
          position.x - halfWidth + 2 * r, position.y + halfHeight);
      path.arcTo(rect, 90, 90, false);
    }

    // Line left edge
    path.lineTo(position.x - halfWidth, position.y - halfHeight + r);
    // Top left corner
    if (r > 0) {
      rect.set(
          position.x - halfWidth, position.y - halfHeight,
          position.x - halfWidth + 2 * r, position.y - halfHeight + 2 * r);
      path.arcTo(rect, 180, 90, false);
    }

    // Top edge
    path.lineTo(position.x + halfWidth - r, position.y - halfHeight);
    // Top right corner
    if (r > 0) {
      rect.set(
          position.x + halfWidth - 2 * r, position.y - halfHeight,
          position.x + halfWidth, position.y - halfHeight + 2 * r);
      path.arcTo(rect, 270, 90, false);
    }

    path.close();
    // Trims are applied to the closed outline before caching, so the cached path already includes
    // them.
    trimPaths.apply(path);

    pathValid = true;
    return path;
  }

  @Override
  public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
    // Dispatches on identity of the key: LottieProperty.l to sizeAnimation, n to
    // positionAnimation, m to roundness; other keys are ignored.
    if (property == LottieProperty.l) {
      sizeAnimation.n((LottieValueCallback<PointF>) callback);
    } else if (property == LottieProperty.n) {
      positionAnimation.n((LottieValueCallback<PointF>) callback);
    } else if (property == LottieProperty.m) {
      roundness.n((LottieValueCallback<Float>) callback);
    }
  }
}
