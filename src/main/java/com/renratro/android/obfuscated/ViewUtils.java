/*
 * Provides static helpers for a view's window position, depth-first traversal of a view tree, and
 * float clamping.
 */
package com.renratro.android.obfuscated;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.Consumer;

public class ViewUtils {

    /**
     * getLocationInWindow overwrites both array entries with the parent's window position, so the
     * result is that x plus the view's own x. A parent at 100 with a view x of 20 gives 120. The
     * parent must be a View, or the cast throws.
     */
    public static float getLocationX(View view) {
        int[] location = new int[2];
        location[0] = (int) view.getX();
        location[1] = 0;
        ((View)view.getParent()).getLocationInWindow(location);
        return location[0] + view.getX();
    }

    /**
     * Works the same way as getLocationX, for the vertical axis.
     */
    public static float getLocationY(View view) {
        int[] location = new int[2];
        location[0] = 0;
        location[1] = (int) view.getY();
        ((View)view.getParent()).getLocationInWindow(location);
        return location[1] + view.getY();
    }

    /**
     * Calls the action for the view and, for a view group, for every view below it.
     */
    public static void forEachView(View view, Consumer<View> action) {
        // Visits a group before its children, and the children in index order.
        action.accept(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forEachView(group.getChildAt(i), action);
            }
        }
    }

    /**
     * Takes its arguments in the order value, max, min. min is applied first, so if min exceeds
     * max the result is max: clamp(5, 3, 4) gives max(5, 4) = 5, then min(5, 3) = 3.
     */
    public static float clamp(final float value, final float max, final float min) {
        return Math.min(
                Math.max(value, min),
                max);
    }
}
