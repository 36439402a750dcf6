/*
 * Cycles through a list of media files on two stacked image views. Start loads the first file into
 * the first view. A main-thread handler then repeatedly fades the first view while the next file
 * loads into the second, and copies the second view's drawable into the first when the fade ends.
 * Each step schedules the next one after delayMs, until stop cancels the chain or a non-looping
 * pass reaches the last file and the listener is told after one more delay. Views are held weakly,
 * so a collected view makes start do nothing.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.att.R;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Runs a slideshow with fade transitions using the provided list of {@link MediaFile}s and the
 * provided image views.
 */
public class SlideshowAnimator {

    public final List<MediaFile> mediaFiles;
    public final boolean looping;
    public final WeakReference<ImageView> firstViewRef;
    public final WeakReference<ImageView> secondViewRef;
    public final ThumbnailLoader imageLoader;
    public final Animation fadeAnimation;
    public final int delayMs;
    /**
     * Index of the file most recently loaded; it wraps to 0 after the last file.
     */
    public int currentIndex = 0;
    public Handler handler;
    public Listener listener;
    /**
     * The single callback waiting on the handler, either the next slide or the cycle-complete
     * notice; start and stop remove it through this reference.
     */
    public Runnable pendingRunnable;

    public SlideshowAnimator(List<MediaFile> mediaFiles, ImageView firstView,
                             ImageView secondView, boolean looping, int slideDelayMs) {

        this.mediaFiles = mediaFiles;
        this.looping = looping;
        Context context = firstView.getContext();
        delayMs = slideDelayMs;
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.throwback_fade);
        this.firstViewRef = new WeakReference<>(firstView);
        this.secondViewRef = new WeakReference<>(secondView);
        imageLoader = new ThumbnailLoader(context);
        // The target size is read from the second view once, at construction.
        imageLoader.setOverrideSize(secondView.getWidth(), secondView.getHeight());

        handler = new Handler(Looper.getMainLooper());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts the slideshow
     */
    public void start() {
        ImageView firstView = firstViewRef.get();
        ImageView secondView = secondViewRef.get();
        if (firstView == null || secondView == null || mediaFiles.isEmpty()) {
            return;
        }
        // Clears the previous run's animations, pending callback and fade so a restart does not
        // overlap with an old chain.
        firstView.clearAnimation();
        secondView.clearAnimation();
        secondView.setImageDrawable(null);
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        fadeAnimation.cancel();

        currentIndex = 0;
        imageLoader.load(mediaFiles.get(currentIndex), firstView);
        // A single file is only shown; no slide is scheduled.
        if (mediaFiles.size() > 1) {
            scheduleNext(firstView, secondView);
        }
    }

    public final void showNext(ImageView firstView, ImageView secondView) {
        // Example with three files: the index goes to 1, then 2, then wraps to 0 only if the chain
        // continues past 2, which happens only when looping.
        currentIndex++;
        if (currentIndex >= mediaFiles.size()) {
            currentIndex = 0;
        }

        if (mediaFiles.isEmpty()) {
            stop();
            return;
        }

        animateSwap(firstView, secondView);
        imageLoader.load(mediaFiles.get(currentIndex), secondView);
    }

    public final void scheduleNext(final ImageView firstView, final ImageView secondView) {
        pendingRunnable = () -> showNext(firstView, secondView);
        handler.postDelayed(pendingRunnable, delayMs);
    }

    /**
     * Fades the first view; when the fade ends, shows the second view's image in the first view
     * and schedules the next slide, or reports the end of a non-looping cycle.
     */
    public final void animateSwap(final ImageView firstView, final ImageView secondView) {
        // Replaces the shared animation's listener on each swap, so only the latest views are
        // referenced.
        fadeAnimation.setAnimationListener(new AnimationEndCallback() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // With three files and looping false, this branch runs after the fade to index 2
                // and ends the chain with the notice instead of a new slide.
                if (currentIndex == mediaFiles.size() - 1 && !looping) {
                    firstView.setImageDrawable(secondView.getDrawable());
                    pendingRunnable = this::notifyCycleComplete;
                    handler.postDelayed(pendingRunnable, delayMs);
                } else {
                    firstView.setImageDrawable(secondView.getDrawable());
                    scheduleNext(firstView, secondView);
                }
            }

            public final void notifyCycleComplete() {
                if (listener != null) {
                    listener.onCycleComplete();
                }
            }
        });
        firstView.startAnimation(fadeAnimation);

    }

    /**
     * Stops the slideshow and clears images.
     */
    public void stop() {
        ImageView firstView = firstViewRef.get();
        if (firstView != null) {
            firstView.clearAnimation();
            // Cancels any Glide load into the view and releases its image.
            Glide.with(firstView).clear(firstView);
        }
        ImageView secondView = secondViewRef.get();
        if (secondView != null) {
            secondView.clearAnimation();
            Glide.with(secondView).clear(secondView);
        }

        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        fadeAnimation.cancel();
    }

    public interface Listener {
        void onCycleComplete();
    }
}
