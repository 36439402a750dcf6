package com.renratro.android.mediabackup.vault;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertTrue;

/**
 * A finger on the screen: touches go to the window that shows the view, at the view's place in it, so a view
 * that is hidden, has no size or lies under another one does not get them (performClick would reach it).
 */
final class Finger {

    private Finger() {
    }

    /** A tap at the middle of the view. */
    static void tap(View view) {
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * Puts the finger down at the first point, moves it through the others and lifts it at the last; points
     * are x, y pairs in the view's own coordinates.
     */
    static void drag(View view, float... points) {
        assertTrue("the finger can't reach " + view + ": it is not shown or has no size",
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        // as a user scrolls a list or page until the view shows
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        float x = at[0] + points[0], y = at[1] + points[1];
        assertTrue("the finger can't reach " + view + ": it lies outside the window",
                x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        long down = SystemClock.uptimeMillis(), wall = System.currentTimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            // the finger moves at the pace of the events' times, on the wall clock too
            while (System.currentTimeMillis() < wall + 20L * i) LockSupport.parkNanos(5_000_000L);
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20L * i, action,
                    at[0] + points[i], at[1] + points[i + 1], 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            ShadowLooper.idleMainLooper();
        }
        if (points.length == 2) {
            MotionEvent up = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP,
                    at[0] + points[0], at[1] + points[1], 0);
            window.dispatchTouchEvent(up);
            up.recycle();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * A pinch: one finger rests at (x, y) in the view's own coordinates, another goes down fromSpan to its
     * left and slides in ten steps to toSpan from it, then both lift; a pinch out when toSpan is the larger.
     */
    static void pinch(View view, float x, float y, float fromSpan, float toSpan) {
        assertTrue("the fingers can't reach " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] places = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        places[0].x = at[0] + x;
        places[0].y = places[1].y = at[1] + y;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 13; step++) {
            places[1].x = places[0].x - (fromSpan + (toSpan - fromSpan) * Math.max(0, Math.min(10, step - 1)) / 10f);
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 13 ? MotionEvent.ACTION_UP
                    : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : step == 12 ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20L * step, action, step == 0 || step == 13 ? 1 : 2,
                    fingers, places, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            ShadowLooper.idleMainLooper();
        }
    }
}
