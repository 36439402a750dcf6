package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;

/**
 * Settings of the editing canvas: whether a touch on the photo goes to the layer under the finger
 * (which then moves with it) instead of moving the view of the photo.
 */
public class CanvasSettings extends ImglySettings {

    /**
     * Rebuilds the settings through the Parcel constructor.
     */
    public static final Parcelable.Creator<CanvasSettings> CREATOR = new Parcelable.Creator<CanvasSettings>() {
        @Override
        public CanvasSettings createFromParcel(Parcel source) {
            return new CanvasSettings(source);
        }

        @Override
        public CanvasSettings[] newArray(int size) {
            return new CanvasSettings[size];
        }
    };

    public CanvasSettings() {
    }

    public CanvasSettings(Parcel parcel) {
        super(parcel);
    }

    @Override
    public boolean S() {
        return false;
    }

    /**
     * @return true when touches on the photo go to the layer under them; the photo editor moves
     * the view of the photo instead
     */
    public boolean i0() {
        return false;
    }
}
