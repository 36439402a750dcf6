/*
 * Header for the throwback section, in which the title and the action button both toggle selection
 * mode on the adapter the header was built with. bind takes the title from that adapter and labels
 * the action as cancel or select to match the current mode.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.view.View;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.FloatingHeader;
import com.renratro.android.obfuscated.MediaGridAdapter2;
import com.fullstory.FS;

public class ThrowbackSelectionItem extends FloatingHeader {
    /**
     * All title lookups and selection-mode reads and toggles go through this reference.
     */
    private final ThrowbackAdapter adapter;

    public ThrowbackSelectionItem(final ThrowbackAdapter adapter, final String sectionTitle,
                                  final View.OnClickListener clickListener,
                                  final View.OnClickListener actionListener) {
        super(sectionTitle, clickListener, actionListener);
        this.adapter = adapter;
    }

    @Override
    public void bind(FloatingHeaderHolder holder, int position, MediaGridAdapter2 adapter) {
        final View.OnClickListener onClick = view -> onSelectionClick(view);
        // FS.mask is applied to the title view before the date-range text is written into it.
        FS.mask(holder.titleView);
        holder.titleView.setOnClickListener(onClick);
        holder.titleView.setText(this.adapter.getSectionTitle(position));
        holder.actionView.setOnClickListener(onClick);
        holder.actionView.setVisibility(View.VISIBLE);
        holder.actionView.setText(this.adapter.isSelectionMode() ?
                R.string.throwback_cancel_selection : R.string.media_thumbnail_select);
    }

    public final void onSelectionClick(View view) {
        // Works as a toggle: in selection mode a click clears the selection, otherwise it starts
        // selection mode. This method does not change the label itself; bind sets the label from
        // the mode.
        if (adapter.isSelectionMode()) {
            adapter.clearSelection();
        } else {
            adapter.startSelectionMode();
        }
    }
}
