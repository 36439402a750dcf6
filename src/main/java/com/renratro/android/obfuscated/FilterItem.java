/*
 * Describes one filter entry for the image editor's list UI. It carries an identifier and a label,
 * given as text or as a string resource, through the superclass. It stays selected, is drawn by
 * ImageFilterViewHolder and passes between components as a Parcelable.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

public class FilterItem extends AbstractIdItem {
    /**
     * Android rebuilds items through this creator, which delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<FilterItem> CREATOR = new Parcelable.Creator<FilterItem>() {
        @Override
        public FilterItem createFromParcel(Parcel in) {
            return new FilterItem(in);
        }

        @Override
        public FilterItem[] newArray(int size) {
            return new FilterItem[size];
        }
    };

    public FilterItem(String filterIdentifier, String labelForUser) {
        super(filterIdentifier, labelForUser);
    }

    public FilterItem(String filterIdentifier, @StringRes int labelForUser) {
        super(filterIdentifier, labelForUser);
    }

    public FilterItem(Parcel in) {
        super(in);
    }

    @Override
    public boolean staysSelected() {
        return true;
    }

    @Override
    public int getItemLayout() {
        return ItemLayouts.listItem;
    }

    @Override
    public int getLayoutFor(String flavorName) {
        // Only this exact flavor string selects the folder-entry layout; every other flavor, like
        // getItemLayout, uses the list layout. A null flavor throws NullPointerException.
        if (flavorName.equals("FLAVOR_OPTION_LIST_FOLDER_SUBITEM")) {
            return ItemLayouts.folderEntry;
        }
        return ItemLayouts.listItem;
    }

    @Override
    @NonNull
    public Class<? extends DataSourceListAdapter.ItemViewHolder> getHolderClass() {
        return ImageFilterViewHolder.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only what the superclass writes, matching the Parcel constructor, which reads
        // through super.
        super.writeToParcel(dest, flags);
    }
}
