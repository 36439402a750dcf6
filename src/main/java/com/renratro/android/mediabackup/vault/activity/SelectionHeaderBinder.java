/*
 * Binds a section header in the add-to-album grid and decides whether to offer its select action,
 * based on which of the section's files the selected album already holds.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.view.View;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.AdapterItem;
import com.renratro.android.obfuscated.FloatingHeader;
import com.renratro.android.obfuscated.MediaGridAdapter2;
import com.renratro.android.obfuscated.WatermarkAnimator;

import java.util.List;

public class SelectionHeaderBinder extends FloatingHeader {

    public final SelectionAdapter adapter;

    public SelectionHeaderBinder(SelectionAdapter adapter, String title, View.OnClickListener headerButtonClickListener, View.OnClickListener headerSelectDeselectClickListener) {
        super(title, headerButtonClickListener, headerSelectDeselectClickListener);
        this.adapter = adapter;
    }

    @Override
    public void bind(FloatingHeader.FloatingHeaderHolder holder, int position, MediaGridAdapter2 itemAdapter) {
        List items = SelectionAdapter.getItemsAt(this.adapter, position);
        // Stays true for an empty section, or for one whose files are all in the album, and then
        // the action is hidden.
        boolean allSelected = true;
        List<MediaFile> selectedMediaFiles = AlbumItemSelectionActivity.getSelectedAlbum().getMediaFiles();
        for (Object item : items) {
            MediaFile mediaFile = (MediaFile) ((AdapterItem) item).getData();
            if (!selectedMediaFiles.contains(mediaFile)) {
                allSelected = false;
                break;
            }
        }

        // Fades the action in over 300 ms only while selection mode is on and at least one file in
        // the section can still be added.
        if (this.adapter.isSelectionMode() && !allSelected) {
            WatermarkAnimator.fadeIn(holder.actionView, 300);
        } else {
            WatermarkAnimator.fadeOut(holder.actionView, 300);
        }

        // Shows deselect when the header itself is in the selected set.
        holder.actionView.setText(this.adapter.isSelectionMode() && this.adapter.isSelected(this) ? R.string.media_thumbnail_deselect : R.string.media_thumbnail_select);
        holder.titleView.setText(this.title);
        // Each view carries this header as its tag, so code holding only the view can reach it.
        holder.actionView.setTag(this);
        holder.titleView.setTag(this);
        holder.itemView.setTag(this);
    }
}
