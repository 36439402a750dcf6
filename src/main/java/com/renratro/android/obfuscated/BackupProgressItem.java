package com.renratro.android.obfuscated;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.views.BackupProgressImageView;

/**
 * One file of the backup progress list with its upload progress. Tapping it opens the file;
 * its cancel button stops its upload. Items are equal when their files have the same id.
 */
public class BackupProgressItem extends MediaItemViewHolder {
    public final MediaAdapterCallbacks callbacks;

    public BackupProgressItem(MediaFile file, Sized3 sizeProvider, WatermarkAnimator animator,
                              ThumbnailLoader thumbnailLoader, MediaAdapterCallbacks callbacks) {
        super(file, sizeProvider, animator, thumbnailLoader, null, null);
        this.callbacks = callbacks;
    }

    /** Holder of a row; its view is a {@link BackupProgressImageView}. */
    public static class ItemHolder extends Holder {
        public ItemHolder(View view) {
            super(view);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.backup_progress_item;
    }

    @Override
    public Holder createViewHolder(View view, MediaGridAdapter2 adapter) {
        return new ItemHolder(view);
    }

    @Override
    public void bind(Holder holder, int position, @Nullable MediaGridAdapter2 adapter) {
        BackupProgressImageView view = (BackupProgressImageView) holder.itemView;
        int size = sizeProvider.getSize();
        ViewGroup.LayoutParams params = view.getContainer().getLayoutParams();
        if (size > 0 && params != null) {
            params.width = size;
            params.height = size;
            view.getContainer().setLayoutParams(params);
        }
        view.setTag(file);
        view.setProgress(file.fileSize > 0 ? (int) Math.min(100, file.currentBytes * 100 / file.fileSize) : 0);
        view.setOnClickListener(v -> callbacks.onItemClick(position, file));
        view.setOnCancelListener(v -> callbacks.onCancelSync(position, file));
        if (thumbnailLoader != null) {
            thumbnailLoader.load(file, view.getContainer().getContentView());
        }
    }
}
