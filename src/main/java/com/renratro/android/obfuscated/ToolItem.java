package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;

/**
 * A tool of the main menu: its id is the tool id the menu opens (e.g. "imgly_tool_adjustment"),
 * shown with its icon and title. It adds nothing to the parcel.
 */
public class ToolItem extends AbstractIdItem {

    public ToolItem(String id, @StringRes int titleResId, ImageSource icon) {
        super(id, titleResId, icon);
    }

    public ToolItem(Parcel in) {
        super(in);
    }

    @Override
    public int getItemLayout() {
        return R.layout.imgly_list_item_tool;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ToolItem> CREATOR = new Parcelable.Creator<ToolItem>() {
        @Override
        public ToolItem createFromParcel(Parcel in) {
            return new ToolItem(in);
        }

        @Override
        public ToolItem[] newArray(int size) {
            return new ToolItem[size];
        }
    };
}
