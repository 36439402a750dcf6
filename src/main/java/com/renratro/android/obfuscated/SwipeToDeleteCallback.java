/*
 * Deletes inbox messages with a left swipe in a RecyclerView. Moving by drag is refused, and a
 * completed swipe asks the IterableInboxAdapter to delete the item at that position with the
 * INBOX_SWIPE action type. During the swipe, a red background and the delete icon are drawn in the
 * space the row uncovers, with ItemTouchHelper calling these methods.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.iterable.iterableapi.IterableInAppDeleteActionType;
import com.iterable.iterableapi.ui.inbox.IterableInboxAdapter;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    public final IterableInboxAdapter inboxListener;
    public final Drawable deleteIcon;
    public final ColorDrawable background;

    public SwipeToDeleteCallback(@NonNull Context context, @NonNull IterableInboxAdapter listener) {
        // Zero drag directions, and LEFT as the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
        this.inboxListener = listener;
        deleteIcon = ContextCompat.getDrawable(context, InboxDrawables.deleteIcon);
        background = new ColorDrawable(Color.RED);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        inboxListener.deleteItem(position, IterableInAppDeleteActionType.INBOX_SWIPE);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        // dX is negative when swiping left, so the rectangle runs from the right edge back by the
        // swipe distance; e.g. dX -120 on a row whose right edge is 1080 covers 960 to 1080.
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());

        // Centres the icon vertically and puts it one icon width in from the right; e.g. a 48px
        // icon in a 120px row gets a 36px margin and spans right-96 to right-48.
        int iconMargin = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int deleteIconTop = itemView.getTop() + iconMargin;
        int deleteIconBottom = deleteIconTop + deleteIcon.getIntrinsicHeight();
        int deleteIconLeft = itemView.getRight() - deleteIcon.getIntrinsicWidth() * 2;
        int deleteIconRight = itemView.getRight() - deleteIcon.getIntrinsicWidth();
        deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);

        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        // Background first, then icon, so the icon stays visible on top.
        background.draw(c);
        deleteIcon.draw(c);
    }
}
