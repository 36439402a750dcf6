package com.renratro.android.obfuscated;

import android.view.animation.Animation;

/** Animation listener for callers that only act when the animation ends. */
public abstract class AnimationEndCallback implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
