/*
 * Plays inflated enter and exit AnimatorSets on one view around a pivot given as fractions of its
 * measured size. start runs the exit set, after which a listener hides the view unless the run was
 * cancelled. reverse cancels the exit and, if the view had already been hidden, shows it and runs
 * the enter set. updatePivot runs before each start because the measured size can change after
 * construction, and the builders supply default resources, a centered pivot and a 1000 ms exit
 * start delay.
 */
package com.renratro.android.obfuscated;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import androidx.annotation.AnimatorRes;

public class PivotAnimator {
    public AnimatorSet exitAnimator;
    public AnimatorSet enterAnimator;
    public final View view;
    public float pivotXFraction;
    public float pivotYFraction;

    public PivotAnimator(final View view, @AnimatorRes int resourceEnter, @AnimatorRes int resourceExit, float pivotXFraction, float pivotYFraction, int startDelay) {
        this.view = view;
        this.pivotXFraction = pivotXFraction;
        this.pivotYFraction = pivotYFraction;

        // exit animation
        exitAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), resourceExit);
        // Only the exit set is delayed; the enter set starts at once.
        exitAnimator.setStartDelay(startDelay);
        exitAnimator.setTarget(view);

        // enter animation
        enterAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), resourceEnter);
        enterAnimator.setTarget(view);

        // set to invisible when the exit animation completes
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel, so this flag lets the end
            // callback tell a cancel from a normal finish.
            public boolean cancelled = false;

            @Override
            public void onAnimationCancel(final Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(!cancelled) {
                    view.setVisibility(View.INVISIBLE);
                }
                // Reset so the next run of the same set hides the view again when it finishes.
                cancelled = false;
            }
        });

        // Before the view is measured its size is 0, so the pivot stays at (0, 0) until
        // updatePivot runs again.
        updatePivot();
    }

    public void start() {
        updatePivot();
        exitAnimator.start();
    }

    public void reverse() {
        exitAnimator.cancel();
        // A view that is still visible, e.g. because the exit was cancelled mid-run, does not
        // replay the enter set.
        if(this.view.getVisibility() == View.INVISIBLE) {
            this.view.setVisibility(View.VISIBLE);
            updatePivot();
            enterAnimator.start();
        }
    }

    public void updatePivot() {
        // For example pivotXFraction 0.5 on a 200 px wide view puts the pivot at x = 100.
        view.setPivotX(pivotXFraction * view.getMeasuredWidth());
        view.setPivotY(pivotYFraction * view.getMeasuredHeight());
    }


    public static abstract class BaseBuilder<T extends PivotAnimator> {
        public final View view;

        public @AnimatorRes int enterAnimatorRes;
        public @AnimatorRes int exitAnimatorRes;
        public int duration = 1000;
        public float pivotX = 0.5f;
        public float pivotY = 0.5f;

        public BaseBuilder(final View view) {
            enterAnimatorRes = FocusIconResources.ICON_ONE;
            exitAnimatorRes = FocusIconResources.ICON_TWO;
            this.view = view;
        }

        public BaseBuilder<T> setDuration(final int duration) {
            this.duration = duration;
            return this;
        }

        public abstract T build();
    }

    public static class Builder extends BaseBuilder<PivotAnimator> {
        public Builder(final View view) {
            super(view);
        }

        @Override
        public PivotAnimator build() {
            // duration goes into the startDelay parameter, so the default 1000 delays the exit by
            // 1000 ms.
            return new PivotAnimator(view, enterAnimatorRes, exitAnimatorRes, pivotX, pivotY, duration);
        }
    }
}
