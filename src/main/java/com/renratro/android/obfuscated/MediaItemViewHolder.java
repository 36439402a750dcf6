package com.renratro.android.obfuscated;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;

/**
 * One media file cell of a grid. Items are equal when their files have the same id, so a new
 * item for a file finds the row already showing it.
 */
public class MediaItemViewHolder implements AdapterItem<MediaItemViewHolder.Holder> {

    public MediaFile file;
    public final Sized3 sizeProvider;
    @Nullable
    public final WatermarkAnimator animator;
    @Nullable
    public final ThumbnailLoader thumbnailLoader;
    @Nullable
    public final View.OnClickListener clickListener;
    @Nullable
    public final View.OnLongClickListener longClickListener;

    public MediaItemViewHolder(MediaFile file, Sized3 sizeProvider, @Nullable WatermarkAnimator animator,
                               @Nullable ThumbnailLoader thumbnailLoader, @Nullable View.OnClickListener clickListener,
                               @Nullable View.OnLongClickListener longClickListener) {
        this.file = file;
        this.sizeProvider = sizeProvider;
        this.animator = animator;
        this.thumbnailLoader = thumbnailLoader;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /** Holder of a cell; its view is a {@link WatermarkImageView}. */
    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View view) {
            super(view);
        }
    }

    /** Name used by the thumbnail strips for {@link Holder}. */
    public static class ViewHolder extends Holder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public void setFile(MediaFile file) {
        this.file = file;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sync_file_thumbnail_item;
    }

    @Override
    public Object getData() {
        return file;
    }

    @Override
    public Holder createViewHolder(View view, MediaGridAdapter2 adapter) {
        return new Holder(view);
    }

    /**
     * Sizes the cell, shows the selection marker and overlay, the upload and video badges, and
     * starts the thumbnail load. The view's tag is the file and the watermark image's tag is this
     * item, which the adapters' click handlers read.
     */
    @Override
    public void bind(Holder holder, int position, @Nullable MediaGridAdapter2 adapter) {
        WatermarkImageView view = (WatermarkImageView) holder.itemView;
        int size = sizeProvider != null ? sizeProvider.getSize() : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (size > 0 && params != null) {
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);
        }
        view.setTag(file);
        view.getWatermarkImage().setTag(this);
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);

        boolean selecting = adapter != null && adapter.isSelectionMode();
        boolean selected = selecting && adapter.isSelected(this);
        if (animator != null) {
            animator.updateWatermarks(selecting, selected, view, position, true);
        } else {
            view.getUpperRightWatermarkImage().setVisibility(selecting ? View.VISIBLE : View.GONE);
            view.getOverlayWatermarkImage().setVisibility(selected ? View.VISIBLE : View.GONE);
        }
        if (file.isForUpload()) {
            view.setLowerRightWatermarkImage(R.drawable.ic_backup_waiting);
        } else {
            view.clearLowerRightWatermark();
        }
        if (file.isVideo()) {
            view.setLowerLeftWatermarkImage(R.drawable.ic_play_video);
            view.setLowerLeftWatermarkText(AppUtils.formatDuration(file));
        } else {
            view.setLowerLeftWatermarkImage(null);
            view.setLowerLeftWatermarkText(null);
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.load(file, view.getContentView());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItemViewHolder && file != null && ((MediaItemViewHolder) o).file != null
                && file.id == ((MediaItemViewHolder) o).file.id;
    }

    @Override
    public int hashCode() {
        return file == null ? 0 : Long.hashCode(file.id);
    }
}
