/*
 * Config entry with a title for the editor SDK's config system, identified by an id. The title
 * comes either from a string resource or from a literal string. When a resource id is set,
 * getTitle looks the string up again on each call. Parcel writing and reading add the resource id
 * and title after the base class data, in a fixed order.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.model.config.AbstractConfig;

public class TitledConfigItem extends AbstractConfig {
    public static final Parcelable.Creator<TitledConfigItem> CREATOR = new Parcelable.Creator<TitledConfigItem>() {
        @Override
        public TitledConfigItem createFromParcel(final Parcel in) {
            return new TitledConfigItem(in);
        }

        @Override
        public TitledConfigItem[] newArray(final int size) {
            return new TitledConfigItem[size];
        }
    };

    @StringRes
    public int titleResId;
    public String title;

    /**
     * Keeps the resource id and also stores the string it resolves to now.
     */
    public TitledConfigItem(final @NonNull String id,
                             final @StringRes int titleResId) {
        super(id);

        this.titleResId = titleResId;
        title = PesdkUtils.getResources().getString(titleResId);
    }

    /**
     * Leaves titleResId at 0, so getTitle returns this string.
     */
    public TitledConfigItem(final @NonNull String id,
                             final String title) {
        super(id);

        this.title = title;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A non-zero resource id takes priority and is looked up again on each call, so the stored
     * title is used only when the id is 0.
     */
    public String getTitle() {
        if(titleResId != 0) {
            return PesdkUtils.getResources().getString(titleResId);
        } else {
            return title;
        }
    }

    @NonNull
    public Class<? extends AbstractConfig> getConfigType() {
        return TitledConfigItem.class;
    }

    /**
     * The superclass data goes first, then the resource id, then the title; the Parcel constructor
     * must read them in the same order.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.titleResId);
        dest.writeString(this.title);
    }

    /**
     * Reads the base data, then the resource id, then the title, matching writeToParcel; the title
     * is not looked up from resources here.
     */
    public TitledConfigItem(final Parcel in) {
        super(in);
        this.titleResId = in.readInt();
        this.title = in.readString();
    }

}
