/*
 * Represents one selectable color in a DataSourceListAdapter list, backed by a ColorValue that
 * holds the color as a plain int. Equality and hash code come from the ColorValue alone, and the
 * adapter gets the item layout and ColorViewHolder from here. Optional width and height start at
 * -1 and count as set only when both are positive. Parcelling goes through the superclass, and
 * ColorValue appends its int after the superclass data.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

public class ColorOption extends ImageOption {
    public static final Parcelable.Creator<ColorOption> CREATOR;
    public float height = -1.0F;
    public float width = -1.0F;
    public ColorValue colorValue;

    /**
     * Each constructor reads back the config the superclass now holds, so colorValue and
     * getConfig() return the same object; the cast needs that config to be a ColorValue.
     */
    public ColorOption(@StringRes int nameResId) {
        super(nameResId, new ColorValue(0));
        this.colorValue = (ColorValue)super.getConfig();
    }

    public ColorOption(String name) {
        super(name, new ColorValue(0));
        this.colorValue = (ColorValue)super.getConfig();
    }

    public ColorOption(Parcel in) {
        super(in);
        this.colorValue = (ColorValue)super.getConfig();
    }

    /**
     * Only colorValue is compared, so name and dimensions are ignored; hashCode uses the same
     * object, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object obj) {
        return !(obj instanceof ColorOption) ? false : this.colorValue.equals(((ColorOption)obj).colorValue);
    }

    @Override
    public ColorConfig getConfig() {
        return this.colorValue;
    }

    /**
     * Stores the given int as the value that getColor returns.
     */
    public void setOpacity(int value) {
        this.colorValue.setValue(value);
    }

    public float getWidth() {
        return this.width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return this.height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public int hashCode() {
        return this.colorValue.hashCode();
    }

    @Override
    public int getLayout() {
        return ColorTypes.COLOR_ITEM_LAYOUT;
    }

    @Override
    @NonNull
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return ColorViewHolder.class;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * size is ignored; width 1 by height 1 means the bitmap takes only the first array element,
     * giving one ARGB_8888 pixel of the color.
     */
    @Override
    public Bitmap getThumbnailBitmap(int size) {
        return Bitmap.createBitmap(new int[]{this.colorValue.getColor(), this.colorValue.getColor()}, 1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only superclass state is written, so an unparcelled option has width and height back at -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * The -1 defaults mean unset; a zero or negative side also counts as no dimensions.
     */
    public boolean hasDimensions() {
        return this.width > 0.0F && this.height > 0.0F;
    }

    static {
        CREATOR = new Parcelable.Creator<ColorOption>() {
            public ColorOption createFromParcel(Parcel in) {
                return new ColorOption(in);
            }

            public ColorOption[] newArray(int size) {
                return new ColorOption[size];
            }
        };
    }

    /**
     * Color config whose color is its own value field. writeToParcel writes value after the
     * superclass data, and the Parcel constructor reads it back in the same order.
     */
    public static class ColorValue extends ColorConfig {
        public static final Parcelable.Creator<ColorValue> CREATOR;
        public int value;

        public ColorValue(int id) {
            super(id);
        }

        public ColorValue(Parcel in) {
            super(in);
            this.value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.value);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj != null && this.getClass() == obj.getClass()) {
                if (!super.equals(obj)) {
                    return false;
                } else {
                    ColorOption.ColorValue that = (ColorOption.ColorValue)obj;
                    return this.value == that.value;
                }
            } else {
                return false;
            }
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public int getColor() {
            return this.value;
        }

        static {
            CREATOR = new Parcelable.Creator<ColorValue>() {
                public ColorOption.ColorValue createFromParcel(Parcel in) {
                    return new ColorOption.ColorValue(in);
                }

                public ColorOption.ColorValue[] newArray(int size) {
                    return new ColorOption.ColorValue[size];
                }
            };
        }
    }
}
