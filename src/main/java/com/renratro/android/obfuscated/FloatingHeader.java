package com.renratro.android.obfuscated;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.att.R;

import java.util.Objects;

/**
 * Section header row (e.g. a date) of a media grid. The same binding also drives the floating
 * copy of the header pinned above the grid. Headers are equal when their titles are, so the
 * title must not change while the header is in an adapter's items.
 */
public class FloatingHeader implements AdapterItem<FloatingHeader.FloatingHeaderHolder> {

    public String title;
    @Nullable
    public final View.OnClickListener clickListener;
    @Nullable
    public final View.OnClickListener actionListener;

    public FloatingHeader(String title, @Nullable View.OnClickListener clickListener, @Nullable View.OnClickListener actionListener) {
        this.title = title;
        this.clickListener = clickListener;
        this.actionListener = actionListener;
    }

    public static class FloatingHeaderHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView actionView;
        public final View divider;

        public FloatingHeaderHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.media_section_header_title);
            actionView = view.findViewById(R.id.media_section_header_action);
            divider = view.findViewById(R.id.media_section_header_divider);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_media_section_header;
    }

    @Nullable
    @Override
    public Object getData() {
        return null;
    }

    @Override
    public FloatingHeaderHolder createViewHolder(View view, MediaGridAdapter2 adapter) {
        return new FloatingHeaderHolder(view);
    }

    /**
     * Shows the title; the action reads "select" or "deselect" for the section while the adapter
     * is in selection mode and is hidden otherwise. Every part carries this header as its tag.
     */
    @Override
    public void bind(FloatingHeaderHolder holder, int position, @Nullable MediaGridAdapter2 adapter) {
        holder.itemView.setTag(this);
        if (holder.titleView != null) {
            holder.titleView.setText(title);
            holder.titleView.setTag(this);
            holder.titleView.setOnClickListener(clickListener);
        }
        if (holder.actionView != null) {
            boolean selecting = adapter != null && adapter.isSelectionMode();
            holder.actionView.setVisibility(selecting ? View.VISIBLE : View.GONE);
            holder.actionView.setText(selecting && adapter.isSelected(this)
                    ? com.renratro.android.mediabackup.vault.R.string.media_thumbnail_deselect
                    : com.renratro.android.mediabackup.vault.R.string.media_thumbnail_select);
            holder.actionView.setTag(this);
            holder.actionView.setOnClickListener(actionListener);
        }
    }

    /** Makes a holder for the floating copy of the header and binds this header to it. */
    public FloatingHeaderHolder bind(View view, MediaGridAdapter2 adapter) {
        FloatingHeaderHolder holder = new FloatingHeaderHolder(view);
        bind(holder, 0, adapter);
        return holder;
    }

    /**
     * Rebinds holder (the floating copy) for the section at position. Headers are equal by title,
     * so selection state and clicks of the copy resolve to the section header with the same title.
     */
    public void updateHeader(FloatingHeaderHolder holder, int position, MediaGridAdapter2 adapter) {
        bind(holder, position, adapter);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatingHeader && Objects.equals(title, ((FloatingHeader) o).title);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(title);
    }
}
