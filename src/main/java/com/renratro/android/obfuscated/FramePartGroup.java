package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.frame.FrameTileMode;

/**
 * The images of one side of a frame made of parts: an optional start image (a square corner at
 * the top or left end), the middle image that fills the side by its tile mode, and an optional
 * end image (the corner at the bottom or right end). A top or bottom side's images are
 * horizontal strips, a left or right side's vertical strips.
 */
public class FramePartGroup implements Parcelable {
    @Nullable
    public final ImageSource start;
    @NonNull
    public final ImageSource mid;
    @NonNull
    public final FrameTileMode midTileMode;
    @Nullable
    public final ImageSource end;

    /**
     * A side of one image only.
     */
    public FramePartGroup(@NonNull ImageSource mid, @NonNull FrameTileMode midTileMode) {
        this(null, mid, midTileMode, null);
    }

    public FramePartGroup(@Nullable ImageSource start, @NonNull ImageSource mid,
                          @NonNull FrameTileMode midTileMode, @Nullable ImageSource end) {
        this.start = start;
        this.mid = mid;
        this.midTileMode = midTileMode;
        this.end = end;
    }

    protected FramePartGroup(Parcel in) {
        start = in.readParcelable(ImageSource.class.getClassLoader());
        mid = in.readParcelable(ImageSource.class.getClassLoader());
        midTileMode = FrameTileMode.values()[in.readInt()];
        end = in.readParcelable(ImageSource.class.getClassLoader());
    }

    /**
     * Start, mid, tile mode and end, in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(start, flags);
        dest.writeParcelable(mid, flags);
        dest.writeInt(midTileMode.ordinal());
        dest.writeParcelable(end, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FramePartGroup> CREATOR = new Parcelable.Creator<FramePartGroup>() {
        @Override
        public FramePartGroup createFromParcel(Parcel in) {
            return new FramePartGroup(in);
        }

        @Override
        public FramePartGroup[] newArray(int size) {
            return new FramePartGroup[size];
        }
    };
}
