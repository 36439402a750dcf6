/*
 * Tracks one gesture at a time. setStartPoint records the press, and the first ACTION_MOVE beyond
 * the touch slop turns that press into a start cell. Each later move reselects the range from the
 * start cell to the cell under the finger. Only the cells this drag turned on are tracked, so
 * shrinking the range clears those and leaves cells that were selected before. Up or cancel
 * forgets the start point and the tracked cells.
 */
package com.renratro.android.obfuscated;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * Drag-to-select on a media grid in selection mode: after a press on a cell, moving the finger
 * selects every media cell between that cell and the one under the finger. Cells selected by the
 * drag are unselected again when the range shrinks past them.
 */
public class DragSelectTouchListener {
    private final MediaGridAdapter3 adapter;
    /**
     * Adapter positions selected by this drag. It never holds cells that were already selected
     * when the range reached them.
     */
    private final Set<Integer> draggedSelection = new HashSet<>();
    private boolean dragging;
    private int startIndex = RecyclerView.NO_POSITION;
    private boolean hasStartPoint;
    private float startX;
    private float startY;

    public DragSelectTouchListener(MediaGridAdapter3 adapter) {
        this.adapter = adapter;
    }

    public boolean isDragSelectActive() {
        return adapter.isSelectionMode();
    }

    public void startDragSelection(int index) {
        // A start at NO_POSITION, a press outside any cell, leaves dragging off, so later moves
        // are not consumed.
        dragging = index != RecyclerView.NO_POSITION;
        startIndex = index;
        draggedSelection.clear();
    }

    /** Screen point of the last press; a drag that starts from there selects from that cell. */
    public void setStartPoint(float screenX, float screenY) {
        hasStartPoint = true;
        startX = screenX;
        startY = screenY;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (!(view instanceof RecyclerView)) {
            return false;
        }
        RecyclerView recyclerView = (RecyclerView) view;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && hasStartPoint && isDragSelectActive()) {
                    int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    // The slop is compared with raw screen coordinates, the same kind
                    // setStartPoint stores. With a slop of 24, a move of 10 px across and 30 px
                    // down starts the drag.
                    if (Math.abs(event.getRawX() - startX) > slop || Math.abs(event.getRawY() - startY) > slop) {
                        int[] origin = new int[2];
                        recyclerView.getLocationOnScreen(origin);
                        // The stored screen point is shifted by the RecyclerView's screen origin
                        // to get the local coordinates that findChildViewUnder expects.
                        startDragSelection(positionAt(recyclerView, startX - origin[0], startY - origin[1]));
                    }
                }
                if (dragging) {
                    // getX and getY are already relative to the view, so no origin shift is needed
                    // here.
                    selectRange(positionAt(recyclerView, event.getX(), event.getY()));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports whether this gesture was a drag, and then resets the state for the next
                // press.
                boolean consumed = dragging;
                dragging = false;
                hasStartPoint = false;
                draggedSelection.clear();
                return consumed;
            default:
                return false;
        }
    }

    private static int positionAt(RecyclerView recyclerView, float x, float y) {
        View child = recyclerView.findChildViewUnder(x, y);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    private void selectRange(int endIndex) {
        if (endIndex == RecyclerView.NO_POSITION || startIndex == RecyclerView.NO_POSITION) {
            return;
        }
        // With start 5 and the finger on 2, the range is 2 to 5. Cells 6 to 8 that an earlier move
        // to 8 selected now fall outside it and are unselected.
        int from = Math.min(startIndex, endIndex);
        int to = Math.max(startIndex, endIndex);
        // Iterates over a copy because entries are removed from draggedSelection inside the loop.
        for (Integer index : new HashSet<>(draggedSelection)) {
            if (index < from || index > to) {
                adapter.setSelected2(false, index);
                draggedSelection.remove(index);
            }
        }
        // The size check stops at the end of items. Non-media items in the range are skipped, and
        // so are cells already selected, which are never added to draggedSelection and so survive
        // a later shrink.
        for (int i = from; i <= to && i < adapter.items.size(); i++) {
            AdapterItem item = adapter.items.get(i);
            if (item instanceof MediaItemViewHolder && !adapter.isSelected(item)) {
                adapter.setSelected2(true, i);
                draggedSelection.add(i);
            }
        }
    }
}
