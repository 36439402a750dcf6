package com.renratro.android.obfuscated;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The ViewAnimatorListener of the show and exit animations of the frame panels: the views are made
 * visible when the animation starts and invisible at its end once faded out.
 */
public class FrameAnimationListener extends ViewAnimatorListener {

    public FrameAnimationListener(@NonNull View... views) {
        super(views);
    }
}
