/*
 * Immutable brush settings made of opacity, hardness, color and a spacing derived from opacity,
 * with value equality and Parcelable support. The main constructor clamps opacity and derives
 * spacing. The Parcel constructor restores all four fields as they were written, so spacing is not
 * derived again.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;

public class StrokeStyle implements Parcelable{

    /**
     * Brush opacity up to 1.0
     */
    @FloatRange(from = 1E-6, to = 1.0)
    public final double opacity;
    /**
     * Spacing between points in a line
     */
    public final double spacing;
    /**
     * Brush hardness from 0.0 to 1.0
     */
    @FloatRange(from = 0.0, to = 1.0)
    public final double hardness;
    /**
     * Draw color
     */
    @ColorInt
    public final int color;

    /**
     * Spacing is always opacity divided by ten; it cannot be passed in directly.
     */
    public StrokeStyle(@FloatRange(from = 1E-6, to = 1.0) final double opacity,
                       @FloatRange(from = 0.0, to = 1.0) final double hardness,
                       @ColorInt final int color){
        this.color = color;
        // Opacity below 1E-5 is raised to 1E-5; larger values are stored as given.
        this.opacity = opacity < 1E-5 ? 1E-5 : opacity;
        this.hardness = hardness;
        // Spacing comes from the opacity argument as passed, not the raised value, with a floor of
        // 1E-6: opacity 0.5 gives 0.05, and opacity 1E-7 is stored as 1E-5 with spacing 1E-6.
        this.spacing = Math.max(opacity / 10.0, 1E-6);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0, which
     * matches the bit-based hashCode.
     */
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            StrokeStyle other = (StrokeStyle)o;
            if(Double.compare(other.opacity, this.opacity) != 0) {
                return false;
            } else if(Double.compare(other.hardness, this.hardness) != 0) {
                return false;
            } else if(Double.compare(other.spacing, this.spacing) != 0) {
                return false;
            } else {
                return this.color == other.color;
            }
        } else {
            return false;
        }
    }

    /**
     * Each double is folded into an int by XOR-ing its high and low 32 bits, then mixed with the
     * usual multiplier of 31 in the same field order that equals uses.
     */
    public int hashCode() {
        long bits = Double.doubleToLongBits(this.opacity);
        int result = (int)(bits ^ bits >>> 32);
        bits = Double.doubleToLongBits(this.hardness);
        result = 31 * result + (int)(bits ^ bits >>> 32);
        bits = Double.doubleToLongBits(this.spacing);
        result = 31 * result + (int)(bits ^ bits >>> 32);
        result = 31 * result + this.color;
        return result;
    }

    /**
     * The write order of opacity, hardness, spacing and color must match the read order in the
     * Parcel constructor.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeDouble(this.opacity);
        dest.writeDouble(this.hardness);
        dest.writeDouble(this.spacing);
        dest.writeInt(this.color);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; the stored spacing is kept as
     * it is, not recomputed.
     */
    @SuppressWarnings("CopyConstructorMissesField")
    public StrokeStyle(final Parcel in) {
        this.opacity = in.readDouble();
        this.hardness = in.readDouble();
        this.spacing = in.readDouble();
        this.color = in.readInt();
    }

    /**
     * Lets the platform rebuild instances and arrays when unparcelling.
     */
    public static final Creator<StrokeStyle> CREATOR = new Creator<StrokeStyle>() {
        public StrokeStyle createFromParcel(final Parcel in) {
            return new StrokeStyle(in);
        }

        public StrokeStyle[] newArray(final int size) {
            return new StrokeStyle[size];
        }
    };
}
