/*
 * Holds one search keyword and its results in four fixed tag slots: people, all photos, all places
 * and popular tags. Each slot is an ExploreItem stored in a map and read back through its own
 * getter and setter. The keyword is kept with a trailing space, and the completion text appends it
 * after whatever prefix setSearchCompleteText receives. toString prints every slot and its
 * sub-groups as a multi-line dump.
 */
package com.renratro.android.mediabackup.vault.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class SearchItem {

    private final String mKeyword;
    private String mSearchCompleteText;
    private final Map<String, ExploreItem> mTags = new HashMap<>();

    private static final String People = "People";
    private static final String AllPhotos = "AllPhotos";
    private static final String AllPlaces = "AllPlaces";
    private static final String PopularTags = "PopularTags";

    public SearchItem(@NonNull String keyword) {
        // Example: keyword "sun" is stored as "sun ", and the completion text starts out equal to
        // it.
        mKeyword = keyword + " ";
        mSearchCompleteText = mKeyword;
    }

    public ExploreItem getAllPhotos() {
        return mTags.get(AllPhotos);
    }

    public ExploreItem getAllPlaces() {
        return mTags.get(AllPlaces);
    }

    /**
     * Length of the completion text, 0 when it is null or empty; for keyword "sun" before any
     * setSearchCompleteText call the count is 4.
     */
    public int getCompleteTextCount() {
        return !TextUtils.isEmpty(mSearchCompleteText) ? mSearchCompleteText.length() : 0;
    }

    /**
     * trim removes the stored trailing space and any spaces the caller passed, so "sun" comes back
     * for keyword "sun".
     */
    public String getKeyword() {
        return !TextUtils.isEmpty(mKeyword) ? mKeyword.trim() : "";
    }

    public ExploreItem getPeople() {
        return mTags.get(People);
    }

    public ExploreItem getPopularTags() {
        return mTags.get(PopularTags);
    }

    @Nullable
    public String getSearchCompleteText() {
        return mSearchCompleteText;
    }

    public void setAllPhotos(ExploreItem allPhotos) {
        mTags.put(AllPhotos, allPhotos);
    }

    public void setAllPlaces(ExploreItem allPlaces) {
        mTags.put(AllPlaces, allPlaces);
    }

    public void setPeople(ExploreItem people) {
        mTags.put(People, people);
    }

    public void setPopularTags(ExploreItem popularTags) {
        mTags.put(PopularTags, popularTags);
    }

    /**
     * Prefixes the given text to the spaced keyword: "beach " with keyword "sun" gives "beach sun
     * ". A null argument becomes the text "null" through string concatenation.
     */
    public void setSearchCompleteText(String searchCompleteText) {
        this.mSearchCompleteText = searchCompleteText + mKeyword;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n***************************************");
        builder.append("\nKeyword: ");
        builder.append(mKeyword);
        builder.append("\nsearchCompleteText: " + mSearchCompleteText);
        // Slots print in HashMap order. Only one level of groups is printed, and a media count
        // appears only for items that have media.
        for (String key : mTags.keySet()) {
            builder.append("\n******* Key: " + key);
            ExploreItem exploreItem = mTags.get(key);
            builder.append("\nName: ");
            builder.append(exploreItem.displayName);
            builder.append("\nTag Group: ");
            builder.append(exploreItem.groupTagName);
            builder.append("\nTag Name: ");
            builder.append(exploreItem.tagName);
            if (exploreItem.hasMediaFiles()) {
                builder.append("\nMediaFiles: ");
                builder.append(exploreItem.getMediaFileCount());
            }

            if (exploreItem.hasSubItems()) {
                builder.append("\n**Groups: ");
                for (ExploreItem subItem : exploreItem.groups) {
                    builder.append("\nName: ");
                    builder.append(subItem.displayName);
                    builder.append("\nTag Group: ");
                    builder.append(subItem.groupTagName);
                    builder.append("\nTag Name: ");
                    builder.append(subItem.tagName);
                    if (subItem.hasMediaFiles()) {
                        builder.append("\nMediaFiles: ");
                        builder.append(subItem.getMediaFileCount());
                    }
                }

                builder.append("\n**Groups END ** ");
            }
        }
        return builder.toString();
    }

}
