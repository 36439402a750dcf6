package com.renratro.android.obfuscated;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;

import java.util.List;

/**
 * Media grid of the Photos tab; its leading header slot holds the gallery offer cards. The activity
 * hosting the tab hears of the selection (its multi-select bar) when it listens for it.
 */
public class MainGalleryAdapter extends MediaListAdapter {

    public MainGalleryAdapter(Activity activity, RecyclerView recyclerView, List<MediaType> mediaTypes) {
        super(activity, recyclerView, mediaTypes);
        if (activity instanceof PlaybackListener) {
            addSelectionListener((PlaybackListener) activity);
        }
    }
}
