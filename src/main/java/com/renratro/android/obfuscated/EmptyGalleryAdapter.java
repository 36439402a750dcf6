package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid shown while the gallery has nothing yet. With the empty state enabled it loads no files,
 * so only the fragment's empty-state views show; section titles can be turned off.
 */
public class EmptyGalleryAdapter extends MediaGridAdapter3 {
    public boolean emptyStateEnabled;
    public boolean showSectionTitles = true;

    public EmptyGalleryAdapter(Activity activity, RecyclerView recyclerView, List<MediaType> mediaTypes) {
        super(activity, recyclerView, mediaTypes);
    }

    public void setEmptyStateEnabled(boolean emptyStateEnabled) {
        this.emptyStateEnabled = emptyStateEnabled;
    }

    public void setShowSectionTitles(boolean showSectionTitles) {
        this.showSectionTitles = showSectionTitles;
    }

    @Override
    public List<MediaFile> loadItems(@NonNull Context context) {
        return emptyStateEnabled ? new ArrayList<>() : super.loadItems(context);
    }

    @Override
    public FloatingHeader createHeader(String dateHeader) {
        return super.createHeader(showSectionTitles ? dateHeader : "");
    }
}
