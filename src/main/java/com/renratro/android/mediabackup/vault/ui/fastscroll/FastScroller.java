/*
 * Keeps a drag handle and a section bubble in step with a RecyclerView. Scrolling the list moves
 * the handle, and dragging the handle moves the list, with the shared dragging flag deciding which
 * way it runs. setRecyclerView and setViewProvider must both be called first; scroll callbacks
 * stay idle until the provider has supplied the handle.
 */
package com.renratro.android.mediabackup.vault.ui.fastscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.obfuscated.FastScrollHelper;
import com.renratro.android.obfuscated.SectionTitleProvider;

/**
 * Vertical fast-scroll track beside a RecyclerView: a handle that follows the scroll position and
 * can be dragged, and a bubble naming the section under the handle. The views come from a
 * {@link FastScrollHelper}, which also shows and hides them.
 */
public class FastScroller extends LinearLayout {
    private RecyclerView recyclerView;
    private FastScrollHelper viewProvider;
    private View handle;
    private View bubble;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while set, list scrolls neither move
     * the handle nor schedule hiding.
     */
    private boolean dragging;

    public FastScroller(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Scroll events can arrive before setViewProvider has inflated the views.
                if (viewProvider == null || handle == null) {
                    return;
                }
                // Hiding waits until the list stops and the finger is off the handle; any
                // scrolling state cancels a pending hide.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !dragging) {
                    viewProvider.scheduleHideScroller();
                } else if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    viewProvider.cancelHideScroller();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (!dragging) {
                    placeHandle(scrollProportion());
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setViewProvider(FastScrollHelper viewProvider) {
        // Drops the previous provider's views, so a second call replaces them rather than stacking
        // them.
        removeAllViews();
        this.viewProvider = viewProvider;
        viewProvider.setFastScroller(this);
        bubble = viewProvider.inflateBubble(this);
        handle = viewProvider.inflateHandle(this);
        // The bubble is added before the handle, so it sits to the handle's left in this
        // horizontal layout.
        addView(bubble);
        addView(handle);
        handle.setOnTouchListener((v, event) -> onHandleTouch(event));
    }

    private boolean onHandleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                viewProvider.showScroller();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Maps the finger's height on the track to 0..1; for example, a track at screen y
                // 200 with height 1000 and the finger at 700 gives 0.5. The divisor never falls
                // below 1, which avoids dividing by zero before layout.
                float proportion = Math.max(0f, Math.min(1f, (event.getRawY() - getLocationOnScreenY()) / Math.max(1, getHeight())));
                placeHandle(proportion);
                scrollTo(proportion);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                viewProvider.scheduleHideScroller();
                return true;
            default:
                // Other actions are not consumed.
                return false;
        }
    }

    private float getLocationOnScreenY() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location[1];
    }

    private float scrollProportion() {
        // The scrollable distance; for example, range 5000, extent 1000 and offset 2000 give 2000
        // / 4000 = 0.5. A list that fits on screen gives 0.
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0f : (float) recyclerView.computeVerticalScrollOffset() / range;
    }

    private void placeHandle(float proportion) {
        if (handle == null) {
            return;
        }
        // Keeps the handle inside the track: with height 1000, a 100 px handle and 0.5, y = 450.
        float y = (getHeight() - handle.getHeight()) * proportion;
        handle.setY(y);
        if (bubble != null) {
            // Lines the bubble's bottom up with the handle's bottom (450 - 80 + 100 = 470 for an
            // 80 px bubble), clamped so it never goes above the top.
            bubble.setY(Math.max(0, y - bubble.getHeight() + handle.getHeight()));
        }
    }

    private void scrollTo(float proportion) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // 0.5 of 200 items gives position 100; a proportion of 1 would give 200, so it is capped
        // at 199.
        int position = Math.min(adapter.getItemCount() - 1, (int) (proportion * adapter.getItemCount()));
        recyclerView.scrollToPosition(position);
        TextView bubbleText = viewProvider.getBubbleTextView();
        // The bubble text changes only for adapters that implement SectionTitleProvider.
        if (bubbleText != null && adapter instanceof SectionTitleProvider) {
            bubbleText.setText(((SectionTitleProvider) adapter).getSectionName(position));
        }
    }
}
