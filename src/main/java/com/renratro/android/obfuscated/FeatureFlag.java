package com.renratro.android.obfuscated;

/**
 * Bool resource ids of the file transfer switches.
 */
public final class FeatureFlag {
    /**
     * Whether file downloads may use the HTTP cache.
     */
    public static final int DOWNLOAD = R.bool.download_use_caches;
    /**
     * Whether thumbnail downloads may use the HTTP cache.
     */
    public static final int use_cache = R.bool.thumbnail_use_caches;
    /**
     * Whether file listings ask the server for the URLs of linked files (e.g. a live photo's video).
     */
    public static final int LINKED_FILE_URL = R.bool.feature_linked_file_url;

    private FeatureFlag() {
    }
}
