/*
 * Binds one thumbnail in the add-to-album grid. Files the selected album already holds, matched by
 * id, are dimmed and disabled, and the rest get the selector back. The overlay view is kept as the
 * tag of the upper-right watermark image, which lets a recycled holder add it only once and remove
 * it later.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;
import com.renratro.android.obfuscated.MediaGridAdapter2;
import com.renratro.android.obfuscated.MediaItemViewHolder;
import com.renratro.android.obfuscated.Sized3;
import com.renratro.android.obfuscated.ThumbnailLoader;
import com.renratro.android.obfuscated.WatermarkAnimator;

public class SelectionItemBinder extends MediaItemViewHolder {

    public final MediaFile item;
    public final SelectionAdapter adapter;

    public SelectionItemBinder(SelectionAdapter adapter, MediaFile file, Sized3 sizeProvider, WatermarkAnimator animator, ThumbnailLoader thumbnailLoader, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, MediaFile boundFile) {
        super(file, sizeProvider, animator, thumbnailLoader, clickListener, longClickListener);
        this.adapter = adapter;
        this.item = boundFile;
    }

    @Override
    public void bind(MediaItemViewHolder.Holder holder, int position, MediaGridAdapter2 itemAdapter) {
        super.bind(holder, position, itemAdapter);
        WatermarkImageView itemView = (WatermarkImageView) holder.itemView;

        // True when the album already contains this file, compared by id rather than by equality.
        boolean isSelectionMode = false;
        for (MediaFile selection : AlbumItemSelectionActivity.getSelectedAlbum().getMediaFiles()) {
            if (selection.id == this.item.id) {
                isSelectionMode = true;
                break;
            }
        }

        if (isSelectionMode) {
            // A non-null tag means this view already has an overlay, so a second one is not added.
            if (itemView.getUpperRightWatermarkImage().getTag() == null) {
                View overlay = new View(SelectionAdapter.getHostActivity(this.adapter));
                overlay.setBackgroundColor(ContextCompat.getColor(SelectionAdapter.getHostContext(this.adapter), android.R.color.black));
                overlay.setAlpha(0.8f);
                // Black at 0.8 alpha dims the thumbnail.
                itemView.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                itemView.getUpperRightWatermarkImage().setTag(overlay);
            }
            itemView.setUpperRightWatermarkImage(null);
            itemView.setEnabled(false);
        } else {
            // A recycled view may carry an overlay from a file that was in the album. It is
            // removed before the tag is cleared, because the tag is the only reference kept to it.
            if (itemView.getUpperRightWatermarkImage().getTag() != null) {
                itemView.removeView((View) itemView.getUpperRightWatermarkImage().getTag());
            }
            itemView.getUpperRightWatermarkImage().setTag(null);
            itemView.setUpperRightWatermarkImage(R.drawable.ic_thumbnail_selector);
            itemView.setEnabled(true);
        }
    }
}
