/*
 * Computes a FloatSize for a point inside one keyframe, either from an installed value callback or
 * by interpolating width and height separately between the keyframe's start and end sizes.
 */
package com.renratro.android.obfuscated;

import java.util.List;

public class FloatSizeKeyframeAnimation extends ListKeyframeAnimation<FloatSize> {

    /**
     * This single instance is overwritten and returned on every interpolated getValue call, so a
     * kept reference changes on the next frame.
     */
    public final FloatSize reusableValue = new FloatSize();

    public FloatSizeKeyframeAnimation(List<Keyframe<FloatSize>> keyframes) {
        super(keyframes);
    }

    @Override public FloatSize getValue(Keyframe<FloatSize> keyframe, float keyframeProgress) {
        // Fails fast when either end value is missing, before any callback or interpolation sees a
        // null.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        FloatSize startValue = keyframe.startValue;
        FloatSize endValue = keyframe.endValue;
        if (valueCallback != null) {
            FloatSize value = valueCallback.computeValue(keyframe.startFrame, keyframe.endFrame, startValue,
                endValue, keyframeProgress, getInterpolatedKeyframeProgress(), getOverallProgress());
            // A null from the callback falls through to the default interpolation below.
            if (value != null) {
                return value;
            }
        }

        reusableValue.setSize(
            MiscUtils.lerp(startValue.getWidth(), endValue.getWidth(), keyframeProgress),
            MiscUtils.lerp(startValue.getHeight(), endValue.getHeight(), keyframeProgress));

        return reusableValue;
    }
}
