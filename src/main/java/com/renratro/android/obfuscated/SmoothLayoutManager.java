/*
 * Makes every smoothScrollToPosition call reuse one CenterSmoothScroller. That scroller snaps
 * vertical targets to the start edge, scrolls at a fixed per-pixel speed and picks its direction
 * from the first fully visible item. Predictive item animations are turned off.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothLayoutManager extends LinearLayoutManager {

    public RecyclerView.SmoothScroller smoothScroller;

    public static class CenterSmoothScroller extends LinearSmoothScroller {

        /**
         * The same PointF is overwritten on each call, so a returned vector must not be kept
         * across calls.
         */
        public PointF vector = new PointF(0, 0);

        public SmoothLayoutManager layoutManager;

        public CenterSmoothScroller(Context context, SmoothLayoutManager layoutManager) {
            super(context);
            this.layoutManager = layoutManager;
        }

        @Override
        public int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // The time per pixel shrinks as screen density rises; at 420 dpi, 10 / 420 gives about
            // 0.024 ms per pixel, or roughly 24 ms for 1000 pixels.
            return 10 / (float) displayMetrics.densityDpi;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            final int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            // A target before the first fully visible item scrolls backward. Anything else scrolls
            // forward, including every target when no item is fully visible and NO_POSITION (-1)
            // comes back.
            final int direction = (targetPosition < firstItem) ? -1 : 1;

            if (layoutManager.getOrientation() == VERTICAL) {
                vector.set(0, direction);
            } else {
                vector.set(direction, 0);
            }

            return vector;
        }
    }

    public SmoothLayoutManager(Context context) {
        super(context);
        smoothScroller = new CenterSmoothScroller(context, this);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
