/*
 * Builds the integer property holder for a scale animation that runs between the base radius
 * mRadius and that radius times scaleFactor, in either direction.
 */
package com.renratro.android.obfuscated;

import android.animation.IntEvaluator;
import android.animation.PropertyValuesHolder;

import androidx.annotation.NonNull;

public class AnimationScaleValues extends ScaleAnimation{
    public AnimationScaleValues(@NonNull IndicatorAnimationFactory.AnimationListener animationListener) {
        super(animationListener);
    }

    @NonNull
    @Override
    public PropertyValuesHolder createPropertyHolder(boolean reverse) {
        String propertyLabel;
        int start;
        int end;
        // When reverse is set, the end points swap. The int cast truncates the scaled radius, so
        // mRadius 10 with a factor of 1.55 gives 15.
        if (reverse) {
            propertyLabel = "ANIMATION_SCALE_REVERSE";
            start = (int) (mRadius * scaleFactor);
            end = mRadius;
        } else {
            propertyLabel = "ANIMATION_SCALE";
            start = mRadius;
            end = (int) (mRadius * scaleFactor);
        }
        PropertyValuesHolder vh = PropertyValuesHolder.ofInt(propertyLabel, start, end);
        vh.setEvaluator(new IntEvaluator());
        return vh;
    }
}
