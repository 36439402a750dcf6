package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.LayerListener;

import ly.img.android.pesdk.backend.layer.FocusUILayer;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.RevertibleField;

/**
 * The focus (tilt-shift) of the photo, as a layer of the layer list: the mode (none, radial,
 * mirrored, linear, Gaussian), the blur intensity, and the focus area the focus layer's handles
 * move: its centre (x as a part of the image width, y of the height), its inner and outer radius
 * (parts of the longer side) and its angle in degrees. Changes fire "FocusSettings.MODE",
 * "FocusSettings.POSITION" and "FocusSettings.GRADIENT_RADIUS" (the focus area) and
 * "FocusSettings.INTENSITY"; all values are in the history.
 */
public class FocusSettings extends AbsLayerSettings {

    public static final Parcelable.Creator<FocusSettings> CREATOR = new Parcelable.Creator<FocusSettings>() {
        @Override
        public FocusSettings createFromParcel(Parcel source) {
            return new FocusSettings(source);
        }

        @Override
        public FocusSettings[] newArray(int size) {
            return new FocusSettings[size];
        }
    };

    /**
     * The focus modes; NO_FOCUS leaves the photo sharp.
     */
    public enum MODE {
        NO_FOCUS,
        RADIAL,
        MIRRORED,
        LINEAR,
        GAUSSIAN
    }

    @NonNull
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private MODE focusMode = MODE.NO_FOCUS;
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private float intensity = 0.5f;
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private float focusX = 0.5f;
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private float focusY = 0.5f;
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private float focusInnerRadius = 0.2f;
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private float focusOuterRadius = 0.3f;
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private float focusAngle = 0f;

    public FocusSettings() {
    }

    public FocusSettings(Parcel parcel) {
        super(parcel);
        focusMode = MODE.values()[parcel.readInt()];
        intensity = parcel.readFloat();
        focusX = parcel.readFloat();
        focusY = parcel.readFloat();
        focusInnerRadius = parcel.readFloat();
        focusOuterRadius = parcel.readFloat();
        focusAngle = parcel.readFloat();
    }

    @NonNull
    public MODE getFocusMode() {
        return focusMode;
    }

    /**
     * Same as getFocusMode().
     */
    @NonNull
    public MODE F0() {
        return getFocusMode();
    }

    public void setFocusMode(@NonNull MODE mode) {
        focusMode = mode;
        k("FocusSettings.MODE");
    }

    /**
     * Same as setFocusMode(mode).
     */
    public void N0(@NonNull MODE mode) {
        setFocusMode(mode);
    }

    /**
     * The blur strength, 0..1.
     */
    public float getIntensity() {
        return intensity;
    }

    /**
     * Same as getIntensity().
     */
    public float K0() {
        return getIntensity();
    }

    public void setIntensity(@FloatRange(from = 0, to = 1) float value) {
        intensity = value;
        k("FocusSettings.INTENSITY");
    }

    /**
     * Same as setIntensity(value).
     */
    public void S0(float value) {
        setIntensity(value);
    }

    /**
     * The preview must be drawn again (after a slider move).
     */
    public void i0() {
        refreshLayerList();
    }

    public float getFocusX() {
        return focusX;
    }

    /**
     * Same as getFocusX().
     */
    public float I0() {
        return getFocusX();
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * Same as getFocusY().
     */
    public float J0() {
        return getFocusY();
    }

    public float getFocusInnerRadius() {
        return focusInnerRadius;
    }

    /**
     * Same as getFocusInnerRadius().
     */
    public float D0() {
        return getFocusInnerRadius();
    }

    public float getFocusOuterRadius() {
        return focusOuterRadius;
    }

    /**
     * Same as getFocusOuterRadius().
     */
    public float G0() {
        return getFocusOuterRadius();
    }

    /**
     * The angle of the focus area in degrees.
     */
    public float getFocusAngle() {
        return focusAngle;
    }

    /**
     * Same as getFocusAngle().
     */
    public float C0() {
        return getFocusAngle();
    }

    /**
     * Moves the focus area (the focus layer's handles): centre, inner and outer radius, angle.
     */
    public void setFocus(float x, float y, float innerRadius, float outerRadius, float angle) {
        boolean moved = x != focusX || y != focusY || angle != focusAngle;
        boolean resized = innerRadius != focusInnerRadius || outerRadius != focusOuterRadius;
        focusX = x;
        focusY = y;
        focusInnerRadius = innerRadius;
        focusOuterRadius = outerRadius;
        focusAngle = angle;
        if (moved) {
            k("FocusSettings.POSITION");
        }
        if (resized) {
            k("FocusSettings.GRADIENT_RADIUS");
        }
    }

    /**
     * A focus other than none is a change.
     */
    @Override
    public boolean hasChanges() {
        return focusMode != MODE.NO_FOCUS;
    }

    /**
     * The tool that edits this layer.
     */
    @Nullable
    @Override
    public String getTitle() {
        return "imgly_tool_focus";
    }

    @Override
    public boolean hasUi() {
        return false;
    }

    /**
     * The focus layer of the preview: the handles of the focus area.
     */
    @NonNull
    @Override
    public LayerListener createListener() {
        return new FocusUILayer(getStateHandler());
    }

    /**
     * Mode, intensity and the focus area follow the superclass fields, in the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(focusMode.ordinal());
        dest.writeFloat(intensity);
        dest.writeFloat(focusX);
        dest.writeFloat(focusY);
        dest.writeFloat(focusInnerRadius);
        dest.writeFloat(focusOuterRadius);
        dest.writeFloat(focusAngle);
    }
}
