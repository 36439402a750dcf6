/*
 * Pairs a tag subcategory name with the media files under it; the list is stored and returned as
 * given, without a copy.
 */
package com.renratro.android.home.sync.file.model;

import java.util.List;

public class ExploreTagSubCategory
{
    private String mTagSubCategoryName;
    private List<MediaFile> mItems;

    public ExploreTagSubCategory(String tagSubCategoryName, List<MediaFile> items)
    {
        this.mTagSubCategoryName = tagSubCategoryName;
        this.mItems = items;
    }

    public List<MediaFile> getMediaFiles()
    {
        return mItems;
    }

    public String getSubCategoryName()
    {
        return mTagSubCategoryName;
    }
}
