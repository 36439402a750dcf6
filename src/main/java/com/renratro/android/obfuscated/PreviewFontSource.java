/*
 * Lists a font item that is shown with a preview: it reports the font-preview view type and
 * FontPreviewViewHolder, and always says it has a preview. Parcel handling is left to
 * BaseFontSource, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.FontPreviewViewHolder;

public class PreviewFontSource extends BaseFontSource {

    @Override
    public int describeContents() {
        // Returning 0 declares no special objects, such as file descriptors, in the parcel.
        return 0;
    }

    @Override
    public int getViewType() {
        return ViewTypeIds.fontPreview;
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
        return FontPreviewViewHolder.class;
    }

    @Override
    public boolean hasPreview() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only superclass state is written, so the Parcel constructor must read exactly what
        // BaseFontSource writes.
        super.writeToParcel(dest, flags);
    }

    public PreviewFontSource(String str, String ttfName) {
        super(str, ttfName);
    }

    public PreviewFontSource(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds instances through the Parcel constructor and creates typed arrays for Parcelable
     * lists.
     */
    public static final Parcelable.Creator<PreviewFontSource> CREATOR = new Parcelable.Creator<PreviewFontSource>() {
        @Override
        public PreviewFontSource createFromParcel(Parcel source) {
            return new PreviewFontSource(source);
        }

        @Override
        public PreviewFontSource[] newArray(int size) {
            return new PreviewFontSource[size];
        }
    };
}
