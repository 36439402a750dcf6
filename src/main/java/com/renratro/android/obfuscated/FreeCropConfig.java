/*
 * Describes one crop option for the photo editor. A free crop is marked by a null ratio with -1 as
 * numerator and denominator. A ratio item has numerator divided by denominator as its ratio.
 * Instances are immutable and cross process boundaries as Parcelables, with their fields written
 * and read in the same fixed order.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import java.math.BigDecimal;
import java.math.MathContext;

import ly.img.android.pesdk.backend.model.config.AbstractConfig;

/**
 * Configuration class for the {@code imgly_crop_free} asset.
 */

public class FreeCropConfig extends AbstractConfig {
    public final BigDecimal ratio;
    public final int numerator;
    public final int denominator;
    public final boolean fixedAspect;
    public final boolean freeRotation;
    public final int color;
    public final float scale;
    public final boolean inverted;

    /**
     * Read from resources during class initialisation. It must be declared before DEFAULT, whose
     * constructor copies it and would otherwise see 0.
     */
    @ColorInt
    public static final int DEFAULT_COLOR =
        PesdkUtils.getResources().getColor(ColorResources.defaultCropColor);

    public static final FreeCropConfig DEFAULT = new FreeCropConfig();

    public FreeCropConfig() {
        super("imgly_crop_free");
        ratio = null;
        numerator = -1;
        denominator = -1;
        fixedAspect = false;
        freeRotation = false;
        color = DEFAULT_COLOR;
        scale = 0.5f;
        inverted = false;
    }

    /**
     * Create a configuration object for an aspect ratio item.
     *
     * @param id          The unique id of the item.
     * @param numerator   The numerator of the aspect ratio.
     * @param denominator The denominator of the aspect ratio.
     * @param fixedAspect Whether the aspect ratio is fixed.
     */
    public FreeCropConfig(String id, int numerator, int denominator, boolean fixedAspect) {
        super(id);
        // Divides to seven significant digits under DECIMAL32, so 16 and 9 give 1.777778. A
        // denominator of 0 throws ArithmeticException.
        ratio = new BigDecimal(numerator).divide(new BigDecimal(denominator), MathContext.DECIMAL32);
        this.numerator = numerator;
        this.denominator = denominator;
        this.fixedAspect = fixedAspect;
        freeRotation = false;
        color = DEFAULT_COLOR;
        scale = 0.5f;
        inverted = false;
    }


    /**
     * Free configs report zero here rather than null.
     */
    public BigDecimal getRatio() {
        return ratio == null ? BigDecimal.ZERO : ratio;
    }


    public int getNumerator() {
        return numerator;
    }


    public int getDenominator() {
        return denominator;
    }


    /**
     * Whether a config is free depends on the ratio alone, not on numerator or denominator.
     */
    public boolean isFree() {
        return ratio == null;
    }

    public boolean isFixedAspect() {
        return fixedAspect;
    }

    public boolean isInverted() {
        return inverted;
    }

    public boolean isFreeRotation() {
        return freeRotation;
    }


    public int getColor2() {
        return color;
    }


    public float getScale() {
        return scale;
    }


    @Override
    public final Class<? extends AbstractConfig> getConfigType() {
        return FreeCropConfig.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Constructor for parceling.
     */
    public FreeCropConfig(Parcel in) {
        super(in);
        // Reads the fields in exactly the order writeToParcel writes them, after the parent state.
        // Changing either side alone corrupts every later field.
        ratio = (BigDecimal) in.readSerializable();
        numerator = in.readInt();
        denominator = in.readInt();
        // Each boolean travels as one byte, and any nonzero value means true.
        fixedAspect = in.readByte() != 0;
        freeRotation = in.readByte() != 0;
        color = in.readInt();
        scale = in.readFloat();
        inverted = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeSerializable carries the nullable BigDecimal, so a free config comes back with its
        // ratio still null.
        dest.writeSerializable(ratio);
        dest.writeInt(numerator);
        dest.writeInt(denominator);
        dest.writeByte((byte) (fixedAspect ? 1 : 0));
        dest.writeByte((byte) (freeRotation ? 1 : 0));
        dest.writeInt(color);
        dest.writeFloat(scale);
        dest.writeByte((byte) (inverted ? 1 : 0));
    }

    public static final Parcelable.Creator<FreeCropConfig> CREATOR =
        new Parcelable.Creator<FreeCropConfig>() {
            @Override
            public FreeCropConfig createFromParcel(Parcel in) {
                return new FreeCropConfig(in);
            }

            @Override
            public FreeCropConfig[] newArray(int size) {
                return new FreeCropConfig[size];
            }
        };

    @Override
    public int hashCode() {
        // Hashes only ratio, numerator and denominator, so configs that differ in id, color or
        // flags can share a hash. For the default config: 31 * (31 * 0 - 1) - 1 = -32.
        int result = (ratio != null ? ratio.hashCode() : 0);
        result = 31 * result + numerator;
        result = 31 * result + denominator;
        return result;
    }


}
