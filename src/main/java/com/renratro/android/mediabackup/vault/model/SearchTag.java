package com.renratro.android.mediabackup.vault.model;

/**
 * A tag offered for search, with the number of files carrying it.
 */
public class SearchTag extends ExploreItem {
    public long total;
}
