/*
 * Drives a paint's shadow layer from five keyframe animations built from IndicatorAnimators:
 * color, opacity, direction, distance and radius. The effect listens to each animation, marks
 * itself dirty on any change and passes the change on to its own listener. applyTo turns the
 * current values into Paint.setShadowLayer arguments, but only while dirty. The set methods
 * install value callbacks that replace the animated value of one property.
 */
package com.renratro.android.obfuscated;

import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.airbnb.lottie.model.layer.a;

public class DropShadowEffect implements BaseKeyframeAnimation.AnimationListener {

  public final BaseKeyframeAnimation.AnimationListener listener;
  public final BaseKeyframeAnimation<Integer, Integer> color;
  public final BaseKeyframeAnimation<Float, Float> alpha;
  public final BaseKeyframeAnimation<Float, Float> direction;
  public final BaseKeyframeAnimation<Float, Float> distance;
  public final BaseKeyframeAnimation<Float, Float> radius;

  /**
   * Starts true so the first applyTo call always writes the shadow layer.
   */
  public boolean dirty = true;

  public DropShadowEffect(BaseKeyframeAnimation.AnimationListener listener, a layer, IndicatorAnimators indicatorAnimators) {
    this.listener = listener;
    this.color = indicatorAnimators.getColor().createAnimation();
    this.color.addUpdateListener(this);
    layer.i(this.color);
    this.alpha = indicatorAnimators.getOpacity().createAnimation();
    this.alpha.addUpdateListener(this);
    layer.i(this.alpha);
    this.direction = indicatorAnimators.getDirection().createAnimation();
    this.direction.addUpdateListener(this);
    layer.i(this.direction);
    this.distance = indicatorAnimators.getDistance().createAnimation();
    this.distance.addUpdateListener(this);
    layer.i(this.distance);
    this.radius = indicatorAnimators.getRadius().createAnimation();
    this.radius.addUpdateListener(this);
    layer.i(this.radius);
  }

  @Override
  public void onValueChanged() {
    // Set before notifying, so a listener that redraws at once finds the effect stale and applyTo
    // does its work.
    dirty = true;
    listener.onValueChanged();
  }

  public void applyTo(Paint paint) {
    if (!dirty) {
      return;
    }

    dirty = false;
    // Multiplying by π/180 converts the direction from degrees to radians.
    double angle = (direction.getValue()) * 0.017453292519943295;
    double dx = Math.sin(angle);
    // cos(angle + π) equals -cos(angle), so 0° gives an offset of (0, -distance), straight up, and
    // 90° gives about (distance, 0), to the right.
    double dy = Math.cos(angle + Math.PI);
    float range = distance.getValue();
    float shadowDx = (float) dx * range;
    float shadowDy = (float) dy * range;
    int startColor = color.getValue();
    // Keeps the color's red, green and blue and replaces its alpha with the rounded opacity value;
    // Color.argb takes alpha in 0..255.
    startColor = android.graphics.Color.argb(
        Math.round(alpha.getValue()),
        android.graphics.Color.red(startColor),
        android.graphics.Color.green(startColor),
        android.graphics.Color.blue(startColor));
    // Paint.setShadowLayer removes the shadow layer when the radius is 0.
    paint.setShadowLayer(radius.getValue(), shadowDx, shadowDy, startColor);
  }

  /**
   * Set a custom color to be used in this ShadowEffect.
   */
  public void setColor(@Nullable LottieValueCallback<Integer> colorCallback) {
    color.setValueCallback(colorCallback);
  }

  /**
   * Set a custom angle to be used in this ShadowEffect.
   */
  public void setDirection(@Nullable LottieValueCallback<Float> directionCallback) {
    direction.setValueCallback(directionCallback);
  }

  /**
   * Set a custom distance to be used in this ShadowEffect.
   */
  public void setDistance(@Nullable LottieValueCallback<Float> distanceCallback) {
    distance.setValueCallback(distanceCallback);
  }

  /**
   * Set a custom alpha to be used in this ShadowEffect.
   */
  public void setAlpha(@Nullable final LottieValueCallback<Float> alphaCallback) {
    if (alphaCallback == null) {
      alpha.setValueCallback(null);
    } else {
      // The wrapper rescales whatever the caller's callback returns; for example 50 becomes 127.5,
      // which applyTo rounds to 128.
      alpha.setValueCallback(new LottieValueCallback<Float>() {
        @Nullable @Override public Float getValue(DataFetcher2<Float> frameInfo) {
          Float alphaValue = alphaCallback.getValue(frameInfo);
          // A null from the wrapped callback is passed through unchanged.
          if (alphaValue == null) {
            return null;
          }
          // The callback gives a [0, 100] percentage; scale it to [0, 255].
          return alphaValue * (255f / 100f);
        }
      });
    }
  }

  /**
   * Set a custom radius to be used in this ShadowEffect.
   */
  public void setRadius(@Nullable LottieValueCallback<Float> radiusCallback) {
    radius.setValueCallback(radiusCallback);
  }


}
