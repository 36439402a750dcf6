/*
 * Replaces GridLayoutManager's smooth scroll with a LinearSmoothScroller that lines the target row
 * up at the top and moves faster than the default.
 */
package com.renratro.android.mediabackup.vault.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/** Grid layout whose smooth scrolls run fast and stop with the target row at the top. */
public class SmoothScrollGridLayoutManager extends GridLayoutManager {

    public SmoothScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // Top-aligns the target on vertical scrolls, even when it comes from below.
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel, set to 10 ms per inch of screen; at 420 dpi that is
                // about 0.024 ms per pixel, so 1000 px take roughly 24 ms.
                return 10f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
