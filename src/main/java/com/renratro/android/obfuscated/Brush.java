package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;

/**
 * The brush a stroke was painted with: its size (relative to the image, see RelativeContext),
 * hardness and colour. The size is the StrokeStyle's first value, from which the stamp spacing
 * follows.
 */
public class Brush extends StrokeStyle {

    public Brush(@FloatRange(from = 1E-6, to = 1.0) float size,
                 @FloatRange(from = 0.0, to = 1.0) float hardness,
                 @ColorInt int color) {
        super(size, hardness, color);
    }

    public Brush(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Brush> CREATOR = new Parcelable.Creator<Brush>() {
        @Override
        public Brush createFromParcel(Parcel in) {
            return new Brush(in);
        }

        @Override
        public Brush[] newArray(int size) {
            return new Brush[size];
        }
    };
}
