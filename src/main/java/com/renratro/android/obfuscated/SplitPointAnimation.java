/*
 * Combines two float keyframe animations into one point animation. setProgress drives both with
 * the same progress and caches their values in point. computeValue then builds the returned point,
 * overriding either coordinate with its value callback when one is set. The object holds no
 * keyframes of its own, and the returned PointF is a single reused instance.
 */
package com.renratro.android.obfuscated;

import android.graphics.PointF;

import androidx.annotation.Nullable;

import java.util.Collections;

/**
 * Animates a point whose x and y values come from two separate float animations.
 */
public class SplitPointAnimation extends BaseKeyframeAnimation<PointF, PointF> {

  public final PointF point = new PointF();
  public final PointF currentPoint = new PointF();
  public final BaseKeyframeAnimation<Float, Float> xAnimation;
  public final BaseKeyframeAnimation<Float, Float> yAnimation;
  @Nullable public LottieValueCallback<Float> xCallback;
  @Nullable public LottieValueCallback<Float> yCallback;

  public SplitPointAnimation( BaseKeyframeAnimation<Float, Float> xAnimation, BaseKeyframeAnimation<Float, Float> yAnimation) {
    super(Collections.emptyList());
    this.xAnimation = xAnimation;
    this.yAnimation = yAnimation;

    // This runs after both animations are assigned because setProgress reads them, and it fills
    // point so getValue is valid right away.
    setProgress(getProgress());
  }

  @Override
  public void setProgress(float progress) {
    xAnimation.setProgress(progress);
    yAnimation.setProgress(progress);
    point.set(xAnimation.getValue(), yAnimation.getValue());
    // Listeners are notified only after point holds the new coordinates.
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i).onValueChanged();
    }
  }

  @Override
  public PointF getValue() {
    // Passes 0 as keyframeProgress, so callbacks reached from here receive 0 for those two
    // arguments.
    return computeValue(null, 0);
  }

  @Override
  public PointF computeValue(Keyframe<PointF> keyframe, float keyframeProgress) {
    Float x = null;
    if (xCallback != null) {
      Keyframe<Float> xKeyframe = xAnimation.getCurrentKeyframe();
      if (xKeyframe != null) {
        float xKeyframeProgress = xAnimation.getInterpolatedProgress();

        // A keyframe with no end frame is treated as ending at its start frame.
        float xKeyframeEnd = xKeyframe.endFrame == null
            ? xKeyframe.startFrame
            : xKeyframe.endFrame;
        x = xCallback.resolveValue(xKeyframe.startFrame, xKeyframeEnd, xKeyframe.startValue,
                xKeyframe.endValue, keyframeProgress, keyframeProgress, xKeyframeProgress);
      }
    }

    Float y = null;
    if (yCallback != null) {
      Keyframe<Float> yKeyframe = yAnimation.getCurrentKeyframe();
      if (yKeyframe != null) {
        float yKeyframeProgress = yAnimation.getInterpolatedProgress();
        float yKeyframeEnd = yKeyframe.endFrame == null
            ? yKeyframe.startFrame
            : yKeyframe.endFrame;
        y = yCallback.resolveValue(yKeyframe.startFrame, yKeyframeEnd, yKeyframe.startValue,
                yKeyframe.endValue, keyframeProgress, keyframeProgress, yKeyframeProgress);
      }
    }

    // Without a callback or current keyframe, the cached coordinate from setProgress is used.
    if (x == null) {
      currentPoint.set(point.x, 0);
    } else {
      currentPoint.set(x, 0);
    }

    if (y == null) {
      currentPoint.set(currentPoint.x, point.y);
    } else {
      currentPoint.set(currentPoint.x, y);
    }

    // The same instance is returned on every call and overwritten by the next one, so callers must
    // copy it to keep a value.
    return currentPoint;
  }

  public void setXCallback(@Nullable LottieValueCallback<Float> xCallback) {
    // The previous callback is detached from this owner before the new one is attached.
    if (this.xCallback != null) {
      this.xCallback.setOwner(null);
    }

    this.xCallback = xCallback;
    if (xCallback != null) xCallback.setOwner(this);
  }

  public void setYCallback(@Nullable LottieValueCallback<Float> yCallback) {
    if (this.yCallback != null) {
      this.yCallback.setOwner(null);
    }

    this.yCallback = yCallback;
    if (yCallback != null) yCallback.setOwner(this);
  }
}
