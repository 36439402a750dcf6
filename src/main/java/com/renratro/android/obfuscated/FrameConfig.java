package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A frame: an id, how its parts are laid around the image (null for the none frame) and its
 * default width relative to the image's shorter side. It also carries the width it is drawn with
 * (FrameSettings hands out the frame with the user's width, see withScale). FrameDrawer draws a
 * frame of parts with FrameSourceRenderer; a frame without parts has no single image of its own,
 * so as an ImageSourceConfig it is empty.
 */
public class FrameConfig extends FrameAsset implements ImageSourceConfig {
    public static final String NONE_ID = "imgly_frame_none";
    /**
     * The none frame: no parts, nothing drawn.
     */
    public static final FrameConfig NONE = new FrameConfig(NONE_ID, null, 0f);

    /**
     * The width the frame is drawn with, relative to the image's shorter side.
     */
    private final float drawScale;

    public FrameConfig(@NonNull String id, @Nullable FrameLayoutConfig layoutConfig, float relativeScale) {
        this(id, layoutConfig, relativeScale, relativeScale);
    }

    private FrameConfig(@NonNull String id, @Nullable FrameLayoutConfig layoutConfig, float relativeScale, float drawScale) {
        super(id, layoutConfig, relativeScale);
        this.drawScale = drawScale;
    }

    /**
     * The same frame drawn with the given width (relative to the image's shorter side).
     */
    @NonNull
    public FrameConfig withScale(float drawScale) {
        return drawScale == this.drawScale ? this : new FrameConfig(getIdWithoutVersion(), layoutConfig, relativeScale, drawScale);
    }

    public float getDrawScale() {
        return drawScale;
    }

    @Nullable
    public FrameLayoutConfig getLayoutConfig() {
        return layoutConfig;
    }

    /**
     * What FrameSourceRenderer draws: the frame itself when it is made of parts, else null.
     */
    @Nullable
    public FrameConfig getFrameSource() {
        return layoutConfig != null ? this : null;
    }

    /**
     * The default width (the frame panel's width slider snaps to it).
     */
    public float getDefaultWidth() {
        return getScale();
    }

    /**
     * True when the frame has no width to set (the none frame).
     */
    public boolean isNoneFrame() {
        return layoutConfig == null;
    }

    @Nullable
    @Override
    public ImageSource getImageSource() {
        return null;
    }

    @Nullable
    @Override
    public ImageSource getOverlaySource() {
        return null;
    }

    @Override
    public boolean hasOverlay() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    protected FrameConfig(Parcel in) {
        super(in);
        drawScale = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(drawScale);
    }

    public static final Parcelable.Creator<FrameConfig> CREATOR = new Parcelable.Creator<FrameConfig>() {
        @Override
        public FrameConfig createFromParcel(Parcel in) {
            return new FrameConfig(in);
        }

        @Override
        public FrameConfig[] newArray(int size) {
            return new FrameConfig[size];
        }
    };
}
