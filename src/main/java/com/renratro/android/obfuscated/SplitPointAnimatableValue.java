/*
 * Joins separate animatable float values for x and y into one point value. createAnimation builds
 * each axis's own animation and combines them in a SplitPointAnimation. The point is static only
 * when both axes are static. getKeyframes always throws, since the keyframes live in the separate
 * axes.
 */
package com.renratro.android.obfuscated;

import android.graphics.PointF;

import java.util.List;

/**
 * Animation value for x and y split into 2 dimensions.
 */
public class SplitPointAnimatableValue implements AnimatableValue<PointF, PointF> {
  public final AnimatableFloatValue xValue;
  public final AnimatableFloatValue yValue;

  public SplitPointAnimatableValue(AnimatableFloatValue xValue, AnimatableFloatValue yValue) {
    this.xValue = xValue;
    this.yValue = yValue;
  }

  @Override public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
    return new SplitPointAnimation(xValue.createAnimation(), yValue.createAnimation());
  }

  @Override public List<Keyframe<PointF>> getKeyframes() {
    throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
  }

  @Override public boolean isStatic() {
    return xValue.isStatic() && yValue.isStatic();
  }
}
