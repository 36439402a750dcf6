package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.config.AbstractConfig;

/**
 * A crop aspect of the asset config: a ratio given as width and height (16, 9 is a 16:9 frame),
 * or the free crop, which has no ratio.
 */
public class CropAspectAsset extends AbstractConfig {
    /**
     * The free crop; its numerator and denominator are -1.
     */
    public static final CropAspectAsset FREE_CROP = new CropAspectAsset("imgly_crop_free", -1, -1, false);

    private final int numerator;
    private final int denominator;
    private final boolean fixedAspect;

    public CropAspectAsset(String id, int numerator, int denominator, boolean fixedAspect) {
        super(id);
        this.numerator = numerator;
        this.denominator = denominator;
        this.fixedAspect = fixedAspect;
    }

    public int getNumerator() {
        return numerator;
    }

    public int getDenominator() {
        return denominator;
    }

    public boolean isFixedAspect() {
        return fixedAspect;
    }

    /**
     * The aspect as the crop config the frame and crop-mask code read (TransformSettings.getCropConfig()):
     * FreeCropConfig.DEFAULT for the free crop, else a config of the same id and ratio.
     */
    @NonNull
    public FreeCropConfig toCropConfig() {
        if (numerator <= 0 || denominator <= 0) {
            return FreeCropConfig.DEFAULT;
        }
        return new FreeCropConfig(getId(), numerator, denominator, fixedAspect);
    }

    @NonNull
    @Override
    public Class<? extends AbstractConfig> getConfigType() {
        return CropAspectAsset.class;
    }

    /**
     * Numerator, denominator and the fixed flag follow the superclass fields, in the order the
     * Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(numerator);
        dest.writeInt(denominator);
        dest.writeByte((byte) (fixedAspect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CropAspectAsset(Parcel in) {
        super(in);
        numerator = in.readInt();
        denominator = in.readInt();
        fixedAspect = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CropAspectAsset> CREATOR = new Parcelable.Creator<CropAspectAsset>() {
        @Override
        public CropAspectAsset createFromParcel(Parcel in) {
            return new CropAspectAsset(in);
        }

        @Override
        public CropAspectAsset[] newArray(int size) {
            return new CropAspectAsset[size];
        }
    };
}
