/*
 * Wraps the platform WindowInsetsAnimation constructor, building an animation for the given inset
 * types, interpolator and duration in milliseconds.
 */
package com.renratro.android.obfuscated;

import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public final class InsetsAnimationFactory {

    public static WindowInsetsAnimation create(
            int types,
            Interpolator interpolator,
            long durationMillis) {
        return new WindowInsetsAnimation(types, interpolator, durationMillis);
    }
}
