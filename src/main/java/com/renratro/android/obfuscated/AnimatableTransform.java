/*
 * Holds the parts of an animated transform in nine final, nullable fields that the constructor
 * sets once and nothing changes afterwards. A null field means that part is absent.
 * createAnimation hands this whole holder to a TransformAnimation, and the getters return the
 * stored fields unchanged.
 */
package com.renratro.android.obfuscated;

import android.graphics.PointF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.a;

public class AnimatableTransform implements ContentModel {
	@Nullable
	public final AnimatablePointValue anchorPoint;
	@Nullable
	public final AnimatableValue<PointF, PointF> position;

	@Nullable
	public final AnimatableScaleValue scale;

	@Nullable
	public final AnimatableFloatValue rotation;
	@Nullable
	public final AnimatableIntegerValue skew;
	@Nullable
	public final AnimatableFloatValue startOpacity;
	@Nullable
	public final AnimatableFloatValue endOpacity;
	@Nullable
	public final AnimatableFloatValue skewAngle;

	@Nullable
	public final AnimatableFloatValue opacity;

	/**
	 * Builds a transform with every part null, the same as passing nine nulls to the full
	 * constructor.
	 */
	public AnimatableTransform() {
		this(null, null, null, null, null, null, null, null, null);
	}

	
	/**
	 * Stores each argument exactly as given, with no null checks and no copying. Argument order
	 * must match the field order: several neighbouring parameters share a type, such as the three
	 * float opacity values, so a swapped argument would still compile.
	 */
	public AnimatableTransform(@Nullable AnimatablePointValue anchorPoint, @Nullable AnimatableValue<PointF, PointF> position, @Nullable AnimatableScaleValue scale, @Nullable AnimatableFloatValue rotation, @Nullable AnimatableIntegerValue skew, @Nullable AnimatableFloatValue startOpacity, @Nullable AnimatableFloatValue endOpacity, @Nullable AnimatableFloatValue skewAngle, @Nullable AnimatableFloatValue opacity) {
		this.anchorPoint = anchorPoint;
		this.position = position;
		this.scale = scale;
		this.rotation = rotation;
		this.skew = skew;
		this.startOpacity = startOpacity;
		this.endOpacity = endOpacity;
		this.skewAngle = skewAngle;
		this.opacity = opacity;
	}

	@Override
	@Nullable
	public GraphNode createContent(LottieDrawable drawable, a nodeContainer) {
		return null;
	}

	/**
	 * Returns a new TransformAnimation on each call and passes it this holder rather than its
	 * separate parts.
	 */
	public TransformAnimation createAnimation() {
		return new TransformAnimation(this);
	}

	@Nullable
	public AnimatablePointValue getAnchorPoint() {
		return anchorPoint;
	}

	@Nullable
	public AnimatableFloatValue getEndOpacity() {
		return this.endOpacity;
	}

	@Nullable
	public AnimatableIntegerValue getSkew() {
		return skew;
	}

	@Nullable
	public AnimatableValue<PointF, PointF> getPosition() {
		return this.position;
	}

	@Nullable
	public AnimatableFloatValue getRotation() {
		return this.rotation;
	}

	@Nullable
	public AnimatableScaleValue getScale() {
		return this.scale;
	}

	@Nullable
	public AnimatableFloatValue getSkewAngle() {
		return this.skewAngle;
	}

	@Nullable
	public AnimatableFloatValue getOpacity() {
		return this.opacity;
	}

	@Nullable
	public AnimatableFloatValue getStartOpacity() {
		return this.startOpacity;
	}
}
