/*
 * Lazily creates and caches one instance of each indicator animation type, each built with the
 * listener held by the factory. Each getter builds its animation on the first call and returns
 * that same object afterwards, so repeated callers share one animation and its state. The listener
 * is read only when an animation is built.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rd.animation.type.DropAnimation;

public class IndicatorAnimationFactory
{
	/**
	 * Reassigning this field affects only animations not yet created. Those already built keep the
	 * listener they were given.
	 */
	public AnimationListener listener;

	public AnimationScaleValues colorAnimation;
	public ScaleDownAnimation scaleDownAnimation;
	public ScaleAnimation scaleAnimation;
	public WormAnimation wormAnimation;
	public ThinWormAnimation thinWormAnimation;
	public SwapAnimation swapAnimation;
	public DropAnimation dropAnimation;
	public FillAnimation fillAnimation;
	public CoordinateAnimator slideAnimation;

	public IndicatorAnimationFactory(@Nullable AnimationListener listener)
	{
		this.listener = listener;
	}

	@NonNull
	public FillAnimation getFillAnimation()
	{
		if (fillAnimation == null)
		{
			fillAnimation = new FillAnimation(listener);
		}

		return fillAnimation;
	}

	@NonNull
	public DropAnimation getDropAnimation()
	{
		if (dropAnimation == null)
		{
			dropAnimation = new DropAnimation(listener);
		}

		return dropAnimation;
	}

	@NonNull
	public ScaleDownAnimation getScaleDownAnimation()
	{
		if (scaleDownAnimation == null)
		{
			scaleDownAnimation = new ScaleDownAnimation(listener);
		}

		return scaleDownAnimation;
	}

	@NonNull
	public ScaleAnimation getScaleAnimation()
	{
		if (scaleAnimation == null)
		{
			scaleAnimation = new ScaleAnimation(listener);
		}

		return scaleAnimation;
	}

	@NonNull
	public AnimationScaleValues getColorAnimation()
	{
		if (colorAnimation == null)
		{
			colorAnimation = new AnimationScaleValues(listener);
		}

		return colorAnimation;
	}

	@NonNull
	public CoordinateAnimator getSlideAnimation()
	{
		if (slideAnimation == null)
		{
			slideAnimation = new CoordinateAnimator(listener);
		}

		return slideAnimation;
	}

	@NonNull
	public WormAnimation getWormAnimation()
	{
		if (wormAnimation == null)
		{
			wormAnimation = new WormAnimation(listener);
		}

		return wormAnimation;
	}

	@NonNull
	public ThinWormAnimation getThinWormAnimation()
	{
		if (thinWormAnimation == null)
		{
			thinWormAnimation = new ThinWormAnimation(listener);
		}

		return thinWormAnimation;
	}

	@NonNull
	public SwapAnimation getSwapAnimation()
	{
		if (swapAnimation == null)
		{
			swapAnimation = new SwapAnimation(listener);
		}

		return swapAnimation;
	}

	/**
	 * Callback through which the animations report an update, typed as Sized2 and allowed to be
	 * null.
	 */
	public interface AnimationListener
	{
		void onValueUpdated(@Nullable Sized2 value);
	}
}
