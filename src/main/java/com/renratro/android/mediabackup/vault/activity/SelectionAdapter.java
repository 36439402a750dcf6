/*
 * Grid adapter for adding media to an existing album. Files already in the static selected album
 * count as selected but are skipped by bulk section selection, so only new files enter
 * selectedItems. It supplies its own header and item binders, which read the same album, and
 * static accessors those binders use.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.obfuscated.AdapterItem;
import com.renratro.android.obfuscated.FloatingHeader;
import com.renratro.android.obfuscated.MediaGridAdapter3;
import com.renratro.android.obfuscated.MediaItemViewHolder;
import com.renratro.android.obfuscated.PlaybackListener;

import java.util.List;

public class SelectionAdapter extends MediaGridAdapter3 {

    public final AlbumItemSelectionActivity.SelectionMediaFragment fragment;

    public SelectionAdapter(AlbumItemSelectionActivity.SelectionMediaFragment fragment, Activity activity, RecyclerView recyclerView, List mediaTypes, String source) {
        super(activity, recyclerView, mediaTypes, source);
        this.fragment = fragment;
    }

    @Override
    public FloatingHeader createHeader(String title) {
        return new SelectionHeaderBinder(this, title, clickListener, itemClickListener);
    }

    /**
     * Selects or clears every item in a section except files already in the album, then reports
     * the new total to each listener. It refreshes the items that follow the header: a header at 5
     * with 4 items refreshes positions 6 to 9.
     */
    @Override
    public void setRangeSelected(int sectionPosition, boolean select) {
        final List<AdapterItem> items = getItemsInSection(sectionPosition);
        List<MediaFile> selectedMediaFiles = AlbumItemSelectionActivity.getSelectedAlbum().getMediaFiles();

        for (AdapterItem i : items) {
            MediaFile item = (MediaFile) i.getData();
            if (selectedMediaFiles.contains(item)) {
                continue;
            }

            if (select) {
                selectedItems.add(i);
            } else {
                selectedItems.remove(i);
            }
        }
        for (PlaybackListener listener : selectionListeners) {
            listener.onRangeChanged(selectedItems.size(), sectionPosition);
        }
        notifyItemRangeChanged(sectionPosition + 1, items.size());
    }

    @Override
    public boolean isSelected(AdapterItem item) {
        // An item reads as selected when the user picked it or when its file already belongs to
        // the album.
        return selectedItems.contains(item) || (item.getData() instanceof MediaFile && AlbumItemSelectionActivity.getSelectedAlbum().getMediaFiles().contains((MediaFile) item.getData()));
    }

    @Override
    public MediaItemViewHolder createItem(MediaFile file) {
        // The same file goes in both as the base binder's file and as the bound item that
        // SelectionItemBinder compares by id.
        return new SelectionItemBinder(
                this,
                file,
                () -> getSelectedCount(this),
                gestureHelper,
                thumbnailLoader,
                itemClickListener,
                longClickListener,
                file);
    }

    public static List getItemsAt(SelectionAdapter adapter, int position) {
        return adapter.getItemsInSection(position);
    }

    public static Activity getHostActivity(SelectionAdapter adapter) {
        return adapter.activity;
    }

    public static Activity getHostContext(SelectionAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Returns the adapter's item width, which createItem passes to each binder as its Sized3
     * provider.
     */
    public static int getSelectedCount(SelectionAdapter adapter) {
        return adapter.getItemWidth();
    }
}
