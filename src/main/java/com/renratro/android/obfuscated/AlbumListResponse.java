package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.model.Album;
import com.google.gson.GsonBuilder;

/**
 * Reads the album list; only the @Expose fields of Album come from the JSON.
 */
public class AlbumListResponse extends ListResponse<Album> {
    public AlbumListResponse() {
        super(Album.class, new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
    }
}
