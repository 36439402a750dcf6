package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * A duotone filter: the photo's tones are mapped between a dark and a light colour (the first
 * tone is the light one, the second the dark one, as the duotone program takes them).
 */
public class DuotoneFilter extends FilterMode {
    public static final Parcelable.Creator<DuotoneFilter> CREATOR = new Parcelable.Creator<DuotoneFilter>() {
        @Override
        public DuotoneFilter createFromParcel(Parcel source) {
            return new DuotoneFilter(source);
        }

        @Override
        public DuotoneFilter[] newArray(int size) {
            return new DuotoneFilter[size];
        }
    };

    @ColorInt
    private final int lightColor;
    @ColorInt
    private final int darkColor;

    public DuotoneFilter(@NonNull String id, @ColorInt int lightColor, @ColorInt int darkColor) {
        super(id);
        this.lightColor = lightColor;
        this.darkColor = darkColor;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected DuotoneFilter(Parcel in) {
        super(in);
        lightColor = in.readInt();
        darkColor = in.readInt();
    }

    /**
     * The light tone.
     */
    @ColorInt
    public int getFirstTone() {
        return lightColor;
    }

    /**
     * The dark tone.
     */
    @ColorInt
    public int getSecondTone() {
        return darkColor;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(lightColor);
        dest.writeInt(darkColor);
    }

    /**
     * Equal when of the same class with the same id and tones.
     */
    @Override
    public boolean equals(Object other) {
        if (!super.equals(other)) return false;
        DuotoneFilter that = (DuotoneFilter) other;
        return lightColor == that.lightColor && darkColor == that.darkColor;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * super.hashCode() + lightColor) + darkColor;
    }
}
