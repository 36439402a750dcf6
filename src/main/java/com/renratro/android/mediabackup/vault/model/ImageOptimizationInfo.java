/*
 * Gson-mapped entry describing a group of images: the JSON keys displayName, tagName, fileIds and
 * groupedFileIds fill the m-prefixed fields, which the getters and setters read and replace
 * directly.
 */
package com.renratro.android.mediabackup.vault.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageOptimizationInfo {

    @SerializedName("displayName")
    @Expose
    private String mDisplayName;
    @SerializedName("tagName")
    @Expose
    private String mTagName;
    @SerializedName("fileIds")
    @Expose
    private List<String> mFileIds;
    /**
     * Each inner list is one group of file ids; the setters and getters hand over the list
     * references themselves, with no copy.
     */
    @SerializedName("groupedFileIds")
    @Expose
    private List<List<String>> mGroupedFileIds;

    public String getDisplayName() {
        return mDisplayName;
    }

    public List<String> getFileIds() {
        return mFileIds;
    }

    public List<List<String>> getGroupedFileIds() {
        return mGroupedFileIds;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setFileIds(List<String> fileIds) {
        mFileIds = fileIds;
    }

    public void setGroupedFileIds(List<List<String>> groupedFileIds) {
        mGroupedFileIds = groupedFileIds;
    }

    public void setTagName(String tagName) {
        mTagName = tagName;
    }
}
