package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;

/**
 * A blend mode of the overlay tool's blend mode list, titled by its name; its id is the mode's
 * name (e.g. "MULTIPLY").
 */
public class BlendModeItem extends AbstractIdItem {
    public static final Parcelable.Creator<BlendModeItem> CREATOR = new Parcelable.Creator<BlendModeItem>() {
        @Override
        public BlendModeItem createFromParcel(Parcel source) {
            return new BlendModeItem(source);
        }

        @Override
        public BlendModeItem[] newArray(int size) {
            return new BlendModeItem[size];
        }
    };

    @NonNull
    private final BlendMode blendMode;

    public BlendModeItem(@StringRes int name, @NonNull BlendMode blendMode) {
        super(blendMode.name(), name);
        this.blendMode = blendMode;
    }

    /**
     * Reads what writeToParcel writes: the superclass fields, then the mode.
     */
    protected BlendModeItem(Parcel in) {
        super(in);
        blendMode = BlendMode.values()[in.readInt()];
    }

    @NonNull
    public BlendMode getBlendMode() {
        return blendMode;
    }

    /**
     * The name of the mode.
     */
    @StringRes
    public int getNameRes() {
        return titleResId;
    }

    @Override
    public int getItemLayout() {
        return R.layout.imgly_list_item_blend_mode;
    }

    /**
     * The picked mode stays marked in the list.
     */
    @Override
    public boolean staysSelected() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(blendMode.ordinal());
    }
}
