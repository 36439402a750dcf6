package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.Collections;
import java.util.List;

/**
 * Orders files oldest first, all in one section (sort type 3 with one label); the category grid
 * (OptimizeImagesAdapter) titles its header itself.
 */
public class AgeStrategy extends SortStrategies.Base {

    public AgeStrategy(Context context) {
    }

    @Override
    public int getSortType() {
        return 3;
    }

    @Override
    public String buildRangeLabel(long rangeStart, long rangeEnd) {
        return "";
    }

    @Override
    public void prepare(List<MediaFile> files) {
        Collections.sort(files, (a, b) -> Long.compare(a.fileCreationDate, b.fileCreationDate));
    }
}
