package com.renratro.android.obfuscated;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;

import ly.img.android.pesdk.backend.model.config.AbstractConfig;

/**
 * A serializable config containing a single color value with an alpha channel.
 */
public class ColorConfig extends AbstractConfig {

    public static final Parcelable.Creator<ColorConfig> CREATOR = new Parcelable.Creator<ColorConfig>() {
        @Override
        public ColorConfig createFromParcel(Parcel parcel) {
            return new ColorConfig(parcel);
        }

        @Override
        public ColorConfig[] newArray(int size) {
            return new ColorConfig[size];
        }
    };

    public final int color;

    /**
     * Create a new ColorConfig from a color Integer.
     *
     * @param color the color to set, use {@link Color#rgb(int, int, int)} or
     *              {@link Color#argb(int, int, int, int)} to generate the color or specify it
     *              directly using an RGB or ARGB <b>hex</b> value like 0xAARRGGBB
     */
    public ColorConfig(@ColorInt int color) {
        // The config id holds each channel in decimal, in red, green, blue, alpha order. For
        // example, opaque red 0xFFFF0000 gives "color_rgba_255_0_0_255".
        super("color_rgba_" + Color.red(color) + "_" + Color.green(color) + "_" + Color.blue(color) + "_" + Color.alpha(color));
        this.color = color;
    }

    public ColorConfig(@IntRange(from = 0, to = 255) int red, @IntRange(from = 0, to = 255) int green, @IntRange(from = 0, to = 255) int blue, @IntRange(from = 0, to = 255) int alpha) {
        // Color.argb takes alpha first, so the arguments are reordered here.
        this(Color.argb(alpha, red, green, blue));
    }

    public ColorConfig(@IntRange(from = 0, to = 255) int red, @IntRange(from = 0, to = 255) int green, @IntRange(from = 0, to = 255) int blue, @FloatRange(from = 0, to = 1) float alpha) {
        // The floor casts leave the integer channels as they are. Alpha is scaled from 0..1 to
        // 0..255 and rounded, so 0.5 becomes 128.
        this((int) Math.floor(red), (int) Math.floor(green), (int) Math.floor(blue), Math.round(alpha * 255));
    }

    public ColorConfig(@FloatRange(from = 0, to = 1) float red, @FloatRange(from = 0, to = 1) float green, @FloatRange(from = 0, to = 1) float blue, @FloatRange(from = 0, to = 1) float alpha) {
        // Each 0..1 channel is scaled to 0..255 and rounded, so 1.0 gives 255 and 0.5 gives 128.
        this(Color.argb(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255)));
    }

    /**
     * Reads must follow the order of writeToParcel: superclass state first, then the color int.
     */
    public ColorConfig(Parcel in) {
        super(in);
        color = in.readInt();
    }

    /**
     * @return The color of this config.
     */
    public int getArgb() {
        return color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final Class<? extends AbstractConfig> getConfigType() {
        return ColorConfig.class;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a ColorConfig.
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        ColorConfig that = (ColorConfig) o;

        return color == that.color;
    }

    @Override
    public int hashCode() {
        // Combines the same state that equals compares, so equal configs hash alike.
        int result = super.hashCode();
        result = 31 * result + color;
        return result;
    }
}
