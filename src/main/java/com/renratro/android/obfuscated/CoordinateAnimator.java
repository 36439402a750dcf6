package com.renratro.android.obfuscated;

import android.animation.IntEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;

/**
 * {@link CoordinateAnimator} represents the animation for a custom parameter {@link CoordinateValue} and
 * configures the animation for it.
 * <p>
 * <p>
 * The {@link CoordinateAnimator} uses the given range to calculate intermediate values.
 */
public class CoordinateAnimator extends BaseAnimation<ValueAnimator> {
    private static final String ANIMATION_COORDINATE = "ANIMATION_COORDINATE";

    /**
     * The last start value that was applied to the {@link #animator}.
     * Needed to check if an value needs to be recalculated by range.
     */
    public int startValue = -1;
    /**
     * The last end value that was applied to the {@link #animator}.
     * Needed to check if an value needs to be recalculated by range.
     */
    public int endValue = -1;

    public CoordinateValue coordinate = new CoordinateValue();

    /**
     * @param listener {@link AnimationController.AnimationListener} that listens to updates of the tracked value.
     */
    public CoordinateAnimator(@NonNull final AnimationController.AnimationListener listener) {
        super(listener);
    }

    /**
     * Updates the tracked {@link CoordinateValue} to the animated position and fires the
     * {@link AnimationController.AnimationListener#onValueUpdated(CoordinateValue)} event.
     *
     * @param updatedAnimator the dispatched animator.
     */
    private void applyAnimatedValue(@NonNull final ValueAnimator updatedAnimator) {
        final int animatedValue = (int) updatedAnimator.getAnimatedValue(ANIMATION_COORDINATE);
        coordinate.setCoordinate(animatedValue);
        if (listener != null) {
            listener.onValueUpdated(coordinate);
        }
    }

    private boolean isChanged(final int startVal, final int endVal) {
        if (startValue != startVal) {
            return true;
        }
        if (endValue != endVal) {
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public ValueAnimator createAnimator() {
        final ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(350L);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyAnimatedValue(animation);
            }
        });
        return valueAnimator;
    }

    public final PropertyValuesHolder createValuesHolder() {
        PropertyValuesHolder pvh = PropertyValuesHolder.ofInt(ANIMATION_COORDINATE, startValue, endValue);
        pvh.setEvaluator(new IntEvaluator());
        return pvh;
    }

    @Override
    public CoordinateAnimator setFraction(final float value) {
        if (animator != null) {
            long playTime = (long) (value * duration);
            if (animator.getValues() != null && animator.getValues().length > 0) {
                animator.setCurrentPlayTime(playTime);
            }
        }

        return this;
    }

    /**
     * Sets the range and start coordinate and the coordinate cursor for the {@link #animator}.
     *
     * @param startValue The start coordinate to start calculation.
     * @param endValue   The end coordinate to end calculation.
     * @return Returns the modified {@link CoordinateAnimator} instance.
     */
    @NonNull
    public CoordinateAnimator setRange(final int startValue, final int endValue) {
        if (animator != null) {
            if (isChanged(startValue, endValue)) {
                this.startValue = startValue;
                this.endValue = endValue;

                final PropertyValuesHolder[] holders = {
                        createValuesHolder(),
                };

                animator.setValues(holders);
            }
        }

        return this;
    }
}
