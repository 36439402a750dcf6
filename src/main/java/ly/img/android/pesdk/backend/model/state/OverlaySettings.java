package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.LayerListener;

import ly.img.android.pesdk.backend.layer.OverlayGlLayer;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.RevertibleField;

/**
 * The overlay of the edit, a fixed layer of the layer list (below the transform): which overlay
 * image ("imgly_overlay_none" for none), how it is blended onto the photo and how strongly. The
 * values are part of the tool's undo history; a change fires "OverlaySettings.BACKDROP",
 * "OverlaySettings.BLEND_MODE" or "OverlaySettings.INTENSITY".
 */
public class OverlaySettings extends AbsLayerSettings {
    public static final Parcelable.Creator<OverlaySettings> CREATOR = new Parcelable.Creator<OverlaySettings>() {
        @Override
        public OverlaySettings createFromParcel(Parcel source) {
            return new OverlaySettings(source);
        }

        @Override
        public OverlaySettings[] newArray(int size) {
            return new OverlaySettings[size];
        }
    };

    /**
     * Id of the "no overlay" item.
     */
    public static final String NO_OVERLAY_ID = "imgly_overlay_none";

    @NonNull
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private String overlayId = NO_OVERLAY_ID;

    @NonNull
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private BlendMode blendMode = BlendMode.NORMAL;

    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private float intensity = 0.5f;

    public OverlaySettings() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public OverlaySettings(Parcel in) {
        super(in);
        overlayId = in.readString();
        blendMode = BlendMode.values()[in.readInt()];
        intensity = in.readFloat();
    }

    /**
     * The id of the overlay image; NO_OVERLAY_ID for none.
     */
    @NonNull
    public String getOverlayId() {
        return overlayId;
    }

    /**
     * Whether an overlay image is set.
     */
    public boolean hasOverlay() {
        return !NO_OVERLAY_ID.equals(overlayId);
    }

    public void setOverlayId(@NonNull String id) {
        overlayId = id;
        k("OverlaySettings.BACKDROP");
    }

    @NonNull
    public BlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(@NonNull BlendMode mode) {
        blendMode = mode;
        k("OverlaySettings.BLEND_MODE");
    }

    /**
     * How strongly the overlay shows, 0 to 1.
     */
    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(@FloatRange(from = 0, to = 1) float value) {
        intensity = value;
        k("OverlaySettings.INTENSITY");
    }

    /**
     * The tool that edits this layer.
     */
    @Nullable
    @Override
    public String getTitle() {
        return "imgly_tool_overlay";
    }

    @Override
    public boolean hasUi() {
        return false;
    }

    /**
     * The overlay's GL layer draws it on the preview; it takes no touches of its own.
     */
    @NonNull
    @Override
    public LayerListener createListener() {
        return new OverlayGlLayer(getStateHandler(), this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(overlayId);
        dest.writeInt(blendMode.ordinal());
        dest.writeFloat(intensity);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
