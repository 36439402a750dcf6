package com.renratro.android.obfuscated;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The ViewAnimatorListener of the brush panel's slider animation: the views are made visible when
 * the animation starts and invisible at its end once faded out.
 */
public class ViewsAnimationListener extends ViewAnimatorListener {

    public ViewsAnimationListener(@NonNull View... views) {
        super(views);
    }
}
