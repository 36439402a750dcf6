package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.FrameAsset;
import com.renratro.android.obfuscated.FrameConfig;
import com.renratro.android.obfuscated.LayerListener;

import ly.img.android.pesdk.backend.layer.FrameGlLayer;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.RevertibleField;

/**
 * The frame around the photo, as a layer of the layer list: the frame (the none frame until one
 * is picked), its opacity and its width relative to the image's shorter side. A width not set
 * yet is the frame's own default width. Changes fire "FrameSettings.FRAME_CONFIG",
 * "FrameSettings.FRAME_OPACITY" and "FrameSettings.FRAME_SCALE"; all three are in the history.
 */
public class FrameSettings extends AbsLayerSettings {

    public static final Parcelable.Creator<FrameSettings> CREATOR = new Parcelable.Creator<FrameSettings>() {
        @Override
        public FrameSettings createFromParcel(Parcel source) {
            return new FrameSettings(source);
        }

        @Override
        public FrameSettings[] newArray(int size) {
            return new FrameSettings[size];
        }
    };

    @NonNull
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private FrameConfig frameConfig = FrameConfig.NONE;
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private float frameOpacity = 1f;
    /**
     * The width; negative while not set, then the frame's default width applies.
     */
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private float frameScale = -1f;

    public FrameSettings() {
    }

    public FrameSettings(Parcel parcel) {
        super(parcel);
        FrameConfig frame = parcel.readParcelable(FrameConfig.class.getClassLoader());
        frameConfig = frame != null ? frame : FrameConfig.NONE;
        frameOpacity = parcel.readFloat();
        frameScale = parcel.readFloat();
    }

    /**
     * The frame with the width it is drawn with (its id, default width and parts are the
     * frame's own).
     */
    @NonNull
    public FrameConfig getFrameConfig() {
        return frameConfig.withScale(getFrameScale());
    }

    /**
     * Same as getFrameConfig().
     */
    @NonNull
    public FrameConfig D0() {
        return getFrameConfig();
    }

    public float getFrameOpacity() {
        return frameOpacity;
    }

    /**
     * Same as getFrameOpacity().
     */
    public float F0() {
        return getFrameOpacity();
    }

    /**
     * The width, relative to the image's shorter side.
     */
    public float getFrameScale() {
        return frameScale >= 0f ? frameScale : frameConfig.getScale();
    }

    /**
     * Same as getFrameScale().
     */
    public float G0() {
        return getFrameScale();
    }

    /**
     * Sets the frame. Every frame asset is a FrameConfig.
     */
    public void setFrameConfig(@NonNull FrameAsset frame) {
        frameConfig = (FrameConfig) frame;
        k("FrameSettings.FRAME_CONFIG");
    }

    /**
     * Same as setFrameConfig(frame).
     */
    public void J0(@NonNull FrameAsset frame) {
        setFrameConfig(frame);
    }

    public void setFrameOpacity(float opacity) {
        frameOpacity = opacity;
        k("FrameSettings.FRAME_OPACITY");
    }

    /**
     * Same as setFrameOpacity(opacity).
     */
    public void L0(float opacity) {
        setFrameOpacity(opacity);
    }

    public void setFrameScale(float scale) {
        frameScale = scale;
        k("FrameSettings.FRAME_SCALE");
    }

    /**
     * Same as setFrameScale(scale).
     */
    public void M0(float scale) {
        setFrameScale(scale);
    }

    /**
     * The crop aspect changed: a frame that does not fit the new crop is replaced by the none
     * frame of the asset config.
     */
    public void I0(@NonNull TransformSettings transformSettings, @NonNull AssetConfig assetConfig) {
        FrameConfig frame = frameConfig;
        if (frame.isAnyAspect() || frame.isAnyRatio() || frame.isUnrestricted()
                || frame.isCompatibleWith(transformSettings.getCropConfig())) {
            return;
        }
        FrameAsset none = assetConfig.getAsset(FrameAsset.class, FrameConfig.NONE_ID);
        setFrameConfig(none != null ? none : FrameConfig.NONE);
    }

    /**
     * Brings the frame to the front of the layer list (the frame panel's to-front option).
     */
    public void h0() {
        register();
    }

    /**
     * A frame other than the none frame is a change.
     */
    @Override
    public boolean hasChanges() {
        return !FrameConfig.NONE_ID.equals(frameConfig.getId());
    }

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean hasUi() {
        return false;
    }

    @Nullable
    @Override
    public String q0() {
        return "imgly_tool_frame";
    }

    /**
     * The frame layer of the preview.
     */
    @NonNull
    @Override
    public LayerListener createListener() {
        return new FrameGlLayer(getStateHandler(), this);
    }

    /**
     * Frame, opacity and width follow the superclass fields, in the order the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(frameConfig, flags);
        dest.writeFloat(frameOpacity);
        dest.writeFloat(frameScale);
    }
}
