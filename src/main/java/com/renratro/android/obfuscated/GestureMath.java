package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

/**
 * Gesture helpers of the sprite layers.
 */
public final class GestureMath {

    private GestureMath() {
    }

    /**
     * How much farther the pointer is from the centre (centerX, centerY) now than at the start of
     * the gesture: negative when it came closer. Used to drag a width handle around a fixed centre.
     */
    public static float distanceDelta(@NonNull TrackedTouchEvent.TransformDiff diff, float centerX, float centerY) {
        return Geometry.distance(diff.currentX, diff.currentY, centerX, centerY)
                - Geometry.distance(diff.startX, diff.startY, centerX, centerY);
    }
}
