package com.renratro.android.obfuscated;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.config.AbstractConfig;

/**
 * A frame of the asset config as the frame list and FrameSettings see it: its id, its default
 * width (relative to the image's shorter side) and whether it fits the crop. The frames are
 * FrameConfigs; they are kept in the asset config under this type.
 * <p>
 * A frame made of parts (a FrameLayoutConfig) is laid around any crop, whatever its aspect; the
 * none frame draws nothing and so has no restriction. No frame carries a ratio of its own.
 */
public abstract class FrameAsset extends AbstractConfig {
    @Nullable
    protected final FrameLayoutConfig layoutConfig;
    protected final float relativeScale;

    protected FrameAsset(@NonNull String id, @Nullable FrameLayoutConfig layoutConfig, float relativeScale) {
        super(id);
        this.layoutConfig = layoutConfig;
        this.relativeScale = relativeScale;
    }

    protected FrameAsset(Parcel in) {
        super(in);
        layoutConfig = in.readParcelable(FrameLayoutConfig.class.getClassLoader());
        relativeScale = in.readFloat();
    }

    /**
     * The default frame width, relative to the image's shorter side.
     */
    public float getScale() {
        return relativeScale;
    }

    public boolean isAnyAspect() {
        return layoutConfig != null;
    }

    public boolean isAnyRatio() {
        return true;
    }

    public boolean isCompatibleWith(@Nullable FreeCropConfig cropConfig) {
        return isAnyRatio();
    }

    public boolean isUnrestricted() {
        return layoutConfig == null;
    }

    /**
     * Frames are kept in the asset config under FrameAsset.
     */
    @NonNull
    @Override
    public Class<? extends AbstractConfig> getConfigType() {
        return FrameAsset.class;
    }

    /**
     * Layout and default width follow the superclass fields, in the order the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(layoutConfig, flags);
        dest.writeFloat(relativeScale);
    }
}
