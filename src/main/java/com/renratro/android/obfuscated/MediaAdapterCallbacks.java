package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.List;

/** What a backup progress row asks of its adapter. */
public interface MediaAdapterCallbacks {
    /** Width of one row's thumbnail, in pixels. */
    int getItemType();

    void onItemClick(int position, MediaFile item);

    void onCancelSync(int position, MediaFile item);

    void removeFiles(List<MediaFile> files);
}
