package com.renratro.android.mediabackup.vault.model;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of an album update: the file ids to add or, when isRemove, to remove. The other list stays
 * null and is left out of the JSON.
 */
public class AlbumUpdateRequest {
    public List<String> addFiles;
    public List<String> removeFiles;

    public AlbumUpdateRequest(List<MediaFile> files, boolean isRemove) {
        List<String> fileIds = new ArrayList<>(files.size());
        for (MediaFile file : files) {
            fileIds.add(file.fileId);
        }
        if (isRemove) {
            removeFiles = fileIds;
        } else {
            addFiles = fileIds;
        }
    }
}
