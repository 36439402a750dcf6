package com.renratro.android.obfuscated;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Keeps the visibility of the views a panel animation fades in step with it: they are made
 * visible when the animation starts, and a view that ended fully transparent (faded out) is made
 * invisible at its end, so it takes no touches. A cancelled animation leaves the views to the
 * animation that replaced it.
 */
public class ViewAnimatorListener extends AnimatorListenerAdapter {
    @NonNull
    private final View[] views;
    private boolean canceled = false;

    public ViewAnimatorListener(@NonNull View... views) {
        this.views = views;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        canceled = false;
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        canceled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (canceled) {
            return;
        }
        for (View view : views) {
            if (view != null && view.getAlpha() == 0f) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
