package com.renratro.android.obfuscated;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;

import java.util.List;

/** Date-sectioned media grid used when the feature_sorting flag is off. */
public class DefaultMediaAdapter extends MediaGridAdapter3 {

    public DefaultMediaAdapter(Activity activity, RecyclerView recyclerView, List<MediaType> mediaTypes) {
        super(activity, recyclerView, mediaTypes);
    }
}
