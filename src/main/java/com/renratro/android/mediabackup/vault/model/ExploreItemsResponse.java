package com.renratro.android.mediabackup.vault.model;

import java.util.List;

/**
 * One page of explore groups; lastModifiedDate is where the next page starts.
 */
public class ExploreItemsResponse {
    public List<ExploreItem> groups;
    public long lastModifiedDate;
}
