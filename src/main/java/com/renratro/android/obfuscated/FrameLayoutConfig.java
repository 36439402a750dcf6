/*
 * An immutable value holding a layout mode and four FramePartGroup sides, passed through a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order. The sides are parcelled
 * as nested FramePartGroup objects.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.frame.FrameLayoutMode;

/**
 * How a frame made of parts is laid around the image: the layout mode and the image groups of
 * its four sides.
 */
public class FrameLayoutConfig implements Parcelable {
    @NonNull
    public final FrameLayoutMode layoutMode;
    @NonNull
    public final FramePartGroup top;
    @NonNull
    public final FramePartGroup left;
    @NonNull
    public final FramePartGroup right;
    @NonNull
    public final FramePartGroup bottom;

    public FrameLayoutConfig(@NonNull FrameLayoutMode layoutMode, @NonNull FramePartGroup top,
                             @NonNull FramePartGroup left, @NonNull FramePartGroup right,
                             @NonNull FramePartGroup bottom) {
        this.layoutMode = layoutMode;
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    protected FrameLayoutConfig(Parcel in) {
        // The mode travels as its ordinal, so reordering FrameLayoutMode's constants changes what
        // stored parcels decode to, and an index outside values() throws
        // ArrayIndexOutOfBoundsException.
        layoutMode = FrameLayoutMode.values()[in.readInt()];
        // Passing FramePartGroup's class loader lets readParcelable find that class's CREATOR.
        top = in.readParcelable(FramePartGroup.class.getClassLoader());
        left = in.readParcelable(FramePartGroup.class.getClassLoader());
        right = in.readParcelable(FramePartGroup.class.getClassLoader());
        bottom = in.readParcelable(FramePartGroup.class.getClassLoader());
    }

    /**
     * Mode, then top, left, right, bottom, in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(layoutMode.ordinal());
        dest.writeParcelable(top, flags);
        dest.writeParcelable(left, flags);
        dest.writeParcelable(right, flags);
        dest.writeParcelable(bottom, flags);
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR; the framework calls it to rebuild single
     * instances and arrays.
     */
    public static final Parcelable.Creator<FrameLayoutConfig> CREATOR = new Parcelable.Creator<FrameLayoutConfig>() {
        @Override
        public FrameLayoutConfig createFromParcel(Parcel in) {
            return new FrameLayoutConfig(in);
        }

        @Override
        public FrameLayoutConfig[] newArray(int size) {
            return new FrameLayoutConfig[size];
        }
    };
}
