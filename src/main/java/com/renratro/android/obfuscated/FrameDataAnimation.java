package com.renratro.android.obfuscated;

/**
 * Adds no behaviour; it only fixes the keyframe value type to FrameData.
 */
public class FrameDataAnimation extends AbstractKeyframeAnimation<FrameData> {
    public FrameDataAnimation(FrameData frameData) {
        super(frameData);
    }
}
