/*
 * Animates a WatermarkImageView as it is shown. It plays a scale bounce when the position passes
 * the highest one bounced so far, and fades the corner image and the overlay in or out.
 * updateWatermarks calls animateScaleBounce unless resuming, then handles both child views.
 * lastPosition is the only state kept between calls.
 */
package com.renratro.android.obfuscated;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;

import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;

/**
 * Animates the watermark images of a {@link WatermarkImageView}.
 */
public class WatermarkAnimator {
    /**
     * Highest position that has bounced. It starts at 0, so position 0 never bounces and is reset
     * instead.
     */
    public int lastPosition;
    private static final int DEFAULT_BOUNCE_DURATION = 500;
    private static final int IMAGE_FADE_DURATION = 300;
    private static final int OVERLAY_FADE_DURATION = 150;
    private static final float INITIAL_SCALE_DIMENSION = 0.5f;


    /**
     * The view is made VISIBLE when the fade starts, so a GONE view appears before its alpha
     * rises.
     */
    public static void fadeIn(@NonNull final View view, final int duration) {
        view.animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        view.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The view becomes GONE only when the fade ends, so it keeps its layout space while fading.
     */
    public static void fadeOut(@NonNull final View view, final int duration) {
        view.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.setVisibility(View.GONE);
                    }
                });
    }


    public void animateScaleBounce(@NonNull View itemView, int position) {
        OvershootInterpolator mInterpolator = null;
        // A new highest position bounces from half size to full with a slight overshoot over 500
        // ms and becomes lastPosition. With lastPosition 3, position 4 bounces, while 2, or 4 a
        // second time, only resets the view.
        if (position > lastPosition) {
            mInterpolator = new OvershootInterpolator(INITIAL_SCALE_DIMENSION);
            Animator[] animators = new Animator[]{
                    ObjectAnimator.ofFloat(itemView, "scaleX", INITIAL_SCALE_DIMENSION, 1.0f),
                    ObjectAnimator.ofFloat(itemView, "scaleY", INITIAL_SCALE_DIMENSION, 1.0f)
            };
            for (Animator animator : animators) {
                animator.setDuration(DEFAULT_BOUNCE_DURATION).start();
                animator.setInterpolator(mInterpolator);
            }
            lastPosition = position;
        } else { // Reset the view to its default state instead of bouncing
            resetView(itemView);
        }
    }

    public void updateWatermarks(boolean showWatermarkImage, boolean showOverlay, @NonNull WatermarkImageView watermarkImage, int position, boolean resuming) {
        // do not animate the bounce when resuming
        if (!resuming) {
            animateScaleBounce(watermarkImage, position);
        }
        // handle the Image
        if (showWatermarkImage) {
            fadeIn(watermarkImage.getUpperRightWatermarkImage(), IMAGE_FADE_DURATION);
        } else {
            fadeOut(watermarkImage.getUpperRightWatermarkImage(), IMAGE_FADE_DURATION);
        }
        // handle the Overlay
        if (showWatermarkImage && showOverlay) {
            fadeIn(watermarkImage.getOverlayWatermarkImage(), OVERLAY_FADE_DURATION);
        } else {
            fadeOut(watermarkImage.getOverlayWatermarkImage(), OVERLAY_FADE_DURATION);
        }
    }

    public final void resetView(View animatingView) {
        animatingView.setAlpha(1.0f);
        animatingView.setScaleX(1.0f);
        animatingView.setScaleY(1.0f);
        animatingView.setTranslationX(0.0f);
        animatingView.setTranslationY(0.0f);
        animatingView.setRotation(0.0f);
        animatingView.setRotationX(0.0f);
        animatingView.setRotationY(0.0f);
        // Pivots return to the centre of the measured size, and integer division drops the half
        // pixel: width 101 gives 50.
        animatingView.setPivotX(animatingView.getMeasuredWidth() / 2);
        animatingView.setPivotY(animatingView.getMeasuredHeight() / 2);
        animatingView.animate().setInterpolator(null).setStartDelay(0);
    }
}
