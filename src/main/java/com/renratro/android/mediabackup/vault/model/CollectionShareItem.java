package com.renratro.android.mediabackup.vault.model;

import java.util.List;

/**
 * Request and answer of the share-link endpoint: the file ids to share (and the video to
 * highlight) go out, the link comes back in shareUrl.
 */
public class CollectionShareItem {
    public List<String> files;
    public String highlightVideoFileId;
    public String shareUrl;
}
