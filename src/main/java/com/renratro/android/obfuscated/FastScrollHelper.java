package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.fastscroll.FastScroller;

/**
 * Interacts with a FastScroller widget to hide the scrolling handle and bubble views after some
 * timeout. It also provides an API to allow clients to control visibility of those views directly.
 */
public class FastScrollHelper {

    /**
     * Both hiders are created on first use through their getters. The handle hider takes
     * handleView at that moment, so inflateHandle must run before any show, hide or reset call.
     */
    public LifecycleListener bubbleHider;
    public LifecycleListener handleHider;
    public FastScroller fastScroller;
    public View handleView;
    public View bubbleView;
    public VisibilityListener visibilityListener;

    /**
     * visible records that pause showed the handle. start clears it, and stop runs the animator
     * again only while it is false.
     */
    public class HandleHider implements LifecycleListener {

        public final PivotAnimator autoHider;
        public boolean visible;

        public HandleHider(PivotAnimator autoHider) {
            this.autoHider = autoHider;
        }

        @Override
        public void start() {
            visible = false;
            autoHider.start();
            if (visibilityListener != null) {
                // onHidden is called right after the animator is started, not when its animation
                // ends.
                visibilityListener.onHidden();
            }
        }

        @Override
        public void stop() {
            if (!visible) {
                autoHider.start();
            }
        }

        @Override
        public void pause() {
            visible = true;
            autoHider.reverse();
        }

        @Override
        public void resume() {
            // Reverses the animator without changing visible, unlike pause.
            autoHider.reverse();
        }
    }

    /**
     * visible changes only when a slide animation ends: true after slide-in, false after
     * slide-out. While an animation runs it keeps its old value.
     */
    public class BubbleHider implements LifecycleListener {

        /**
         * Field initializers run before the instance block below, so this animation exists when
         * the block sets its listener. Creating this hider needs fastScroller set, for getContext.
         */
        public final Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_fast_scroll_in);
        public final Handler handler;
        public final Runnable hideRunnable;
        public boolean visible;

        {
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    visible = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Fill-after keeps the bubble where the slide-in left it once the animation ends.
            slideInAnimation.setFillAfter(true);

            final Animation slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_fast_scroll_out);
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    visible = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            handler = new Handler(Looper.getMainLooper());
            // Reads bubbleView when it runs, so inflateBubble must have been called by then.
            hideRunnable = () -> bubbleView.startAnimation(slideOutAnimation);
        }

        @Override
        public void start() {
            // Each start posts another delayed hide without removing earlier ones; pause removes
            // every pending post of this runnable.
            handler.postDelayed(hideRunnable, getContext().getResources().getInteger(R.integer.fast_scroll_auto_hide_delay_bubble));
        }

        @Override
        public void stop() {
            // No bubble view specific impl.
        }

        @Override
        public void pause() {
            handler.removeCallbacks(hideRunnable);
            // Slides in only when not already visible, so repeated shows do not restart the
            // animation.
            if (!visible) {
                bubbleView.startAnimation(slideInAnimation);
            }
        }

        @Override
        public void resume() {
            // No bubble view specific impl.
        }
    }

    public Context getContext() {
        return fastScroller.getContext();
    }

    /**
     * Call this method after setting the fastScroller instance.
     * Inflates the handle view.
     *
     * @param container a possible container to inflate the handle view into. Clients may provide an
     *                  empty container or null.
     * @return the handle view.
     */
    public View inflateHandle(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        handleView = inflater.inflate(R.layout.fast_scroll_handle_view, container, false);

        return handleView;
    }

    /**
     * Call this method after setting the fastScroller instance.
     * Inflates the bubble view and forwards its touch events to the handle view.
     *
     * @param container a possible container to inflate the bubble view into. Clients may provide an
     *                  empty container or null.
     * @return the bubble view.
     */
    @SuppressLint("ClickableViewAccessibility")
    public View inflateBubble(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        bubbleView = inflater.inflate(R.layout.fast_scroll_bubble_view, container, false);
        // Touches on the bubble are dispatched to the handle view, and the handle's result is
        // returned as the bubble's.
        bubbleView.setOnTouchListener((view, motionEvent) -> dispatchTouch(view, motionEvent));

        return bubbleView;
    }

    /**
     * Dispatches touch events from the bubbleView to the handleView.
     *
     * @param v the bubbleView
     * @param event the motion event
     * @return the result of the motion event dispatched to the handle.
     */
    public final boolean dispatchTouch(View v, MotionEvent event) {
        // handleView must already be inflated.
        return handleView.dispatchTouchEvent(event);
    }

    /**
     * Shows the scroller early with no timeout before it hides.
     */
    public void showScroller() {
        // The getters create the hiders on first use, so fastScroller and handleView must be set
        // before this is called.
        if (getHandleHider() != null) {
            getHandleHider().pause();
        }
        if (getBubbleHider() != null) {
            getBubbleHider().pause();
        }
    }

    /**
     * Hides the scroller after a timeout.
     */
    public void scheduleHideScroller() {
        if (getHandleHider() != null) {
            getHandleHider().start();
        }
        if (getBubbleHider() != null) {
            getBubbleHider().start();
        }
    }

    /**
     * Only the handle reacts; BubbleHider.stop does nothing.
     */
    public void cancelHideScroller() {
        if (getHandleHider() != null) {
            getHandleHider().stop();
        }
        if (getBubbleHider() != null) {
            getBubbleHider().stop();
        }

    }

    /**
     * Only the handle reacts, and its visible flag is left unchanged.
     */
    public void resetScroller() {
        if (getHandleHider() != null) {
            getHandleHider().resume();
        }
        if (getBubbleHider() != null) {
            getBubbleHider().resume();
        }
    }

    public void setFastScroller(FastScroller fastScroller) {
        this.fastScroller = fastScroller;
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public interface VisibilityListener {
        void onHidden();
    }

    public final LifecycleListener createHandleHider() {
        // The animator's duration comes from the handle auto-hide delay resource.
        return new HandleHider(new PivotAnimator.Builder(handleView).setDuration(getContext().getResources().getInteger(R.integer.fast_scroll_auto_hide_delay_handle)).build());
    }

    public final LifecycleListener getHandleHider() {
        if (handleHider == null) {
            handleHider = createHandleHider();
        }
        return handleHider;
    }

    public final LifecycleListener createBubbleHider() {
        return new BubbleHider();
    }

    public final LifecycleListener getBubbleHider() {
        if (bubbleHider == null) {
            bubbleHider = createBubbleHider();
        }
        return bubbleHider;
    }

    public void showHandle() {
        // Uses a fresh animator with zero duration, separate from the cached handle hider, whose
        // visible flag stays untouched.
        PivotAnimator showAnimator = new PivotAnimator.Builder(handleView).setDuration(0).build();
        showAnimator.reverse();
    }

    public TextView getBubbleTextView() {
        // Gives null if the bubble layout has no view with this id; bubbleView must be inflated
        // first.
        return bubbleView.findViewById(R.id.fast_scroll_bubble_text_view);
    }

}
