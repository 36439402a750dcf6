package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.LifecycleCallback;

import ly.img.android.acs.constants.CameraFacing;
import ly.img.android.acs.constants.FlashMode;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * The camera screen's settings: whether a shot or a picked photo goes through the editor before it
 * is returned, the preview's background colour, and the camera and flash the screen starts with
 * (kept from the last session through the handle of k0()).
 */
public class CameraSettings extends Settings<CameraSettings.Event> {
    public static final Parcelable.Creator<CameraSettings> CREATOR = new Parcelable.Creator<CameraSettings>() {
        @Override
        public CameraSettings createFromParcel(Parcel source) {
            return new CameraSettings(source);
        }

        @Override
        public CameraSettings[] newArray(int size) {
            return new CameraSettings[size];
        }
    };

    /**
     * The events of this model, fired as "CameraSettings.NAME".
     */
    public enum Event {
        CAMERA_FACING,
        FLASH_MODE
    }

    private boolean editBeforeExport = true;
    @NonNull
    private float[] backgroundColor = {0f, 0f, 0f, 1f};
    @NonNull
    private CameraFacing cameraFacing = CameraFacing.BACK;
    @NonNull
    private FlashMode flashMode = FlashMode.OFF;

    public CameraSettings() {
        super(Event.class);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public CameraSettings(Parcel in) {
        super(in);
        editBeforeExport = in.readInt() != 0;
        backgroundColor = in.createFloatArray();
        cameraFacing = CameraFacing.values()[in.readInt()];
        flashMode = FlashMode.values()[in.readInt()];
    }

    /**
     * Whether the photo is opened in the editor before the camera screen returns it.
     */
    public boolean i0() {
        return editBeforeExport;
    }

    /**
     * The preview's background colour as red, green, blue, alpha (0 to 1).
     */
    @NonNull
    public float[] getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * A handle for the camera screen: on start the screen's CameraState takes the camera and flash
     * kept here; on stop the ones chosen on the screen are kept for the next start.
     */
    @NonNull
    public LifecycleCallback k0() {
        final CameraState state = getStateModel(CameraState.class);
        return new LifecycleCallback() {
            @Override
            public void onStart() {
                state.s0(cameraFacing);
                state.t0(flashMode);
            }

            @Override
            public void onStop() {
                if (cameraFacing != state.h0()) {
                    cameraFacing = state.h0();
                    k("CameraSettings.CAMERA_FACING");
                }
                if (flashMode != state.i0()) {
                    flashMode = state.i0();
                    k("CameraSettings.FLASH_MODE");
                }
            }
        };
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(editBeforeExport ? 1 : 0);
        dest.writeFloatArray(backgroundColor);
        dest.writeInt(cameraFacing.ordinal());
        dest.writeInt(flashMode.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
