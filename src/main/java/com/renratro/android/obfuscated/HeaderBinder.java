package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;

/**
 * A header row of a {@link MediaGridAdapter2}: header rows are kept together at the top of the
 * list and show no media file.
 */
public interface HeaderBinder<VH extends RecyclerView.ViewHolder> extends AdapterItem<VH> {

    @Nullable
    default MediaFile getMediaFile() {
        return null;
    }

    @Nullable
    @Override
    default Object getData() {
        return getMediaFile();
    }
}
