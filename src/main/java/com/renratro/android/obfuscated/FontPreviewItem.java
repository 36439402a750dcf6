package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.FontPreviewViewHolder;

/**
 * A row of the font panel's expanded list (UiConfigText.fontPreviewList): the font's name drawn
 * large in the font itself. UiConfigText makes one for every font of its font list.
 */
public class FontPreviewItem extends BaseFontSource {

    public FontPreviewItem(@NonNull String fontId, @NonNull String preview) {
        super(fontId, preview);
    }

    protected FontPreviewItem(Parcel in) {
        super(in);
    }

    @Override
    public int getViewType() {
        return R.layout.imgly_text_font_preview_row;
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
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FontPreviewItem> CREATOR = new Parcelable.Creator<FontPreviewItem>() {
        @Override
        public FontPreviewItem createFromParcel(Parcel in) {
            return new FontPreviewItem(in);
        }

        @Override
        public FontPreviewItem[] newArray(int size) {
            return new FontPreviewItem[size];
        }
    };
}
