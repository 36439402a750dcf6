package com.renratro.android.obfuscated;

import java.util.List;

public class AnimatableScaleValue extends BaseAnimatableValue<FloatSize, FloatSize> {
    public AnimatableScaleValue(FloatSize floatSize) {
        super(floatSize);
    }

    @Override
    public BaseKeyframeAnimation<FloatSize, FloatSize> createAnimation() {
        // Each call builds a new animation over the current keyframes list.
        return new FloatSizeKeyframeAnimation(this.keyframes);
    }

    public AnimatableScaleValue(List<Keyframe<FloatSize>> list) {
        super(list);
    }
}
