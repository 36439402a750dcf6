package ly.img.android.pesdk.ui.model.state;

import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;

/**
 * Screen orientation of the editor. MANIFEST keeps whatever the manifest declares; the other
 * modes fix the orientation, which EditorActivity.applyScreenOrientation applies.
 */
public class UIConfigScreenOrientation extends ImglySettings {

    /**
     * Rebuilds the settings through the Parcel constructor, which reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<UIConfigScreenOrientation> CREATOR = new Parcelable.Creator<UIConfigScreenOrientation>() {
        @Override
        public UIConfigScreenOrientation createFromParcel(Parcel source) {
            return new UIConfigScreenOrientation(source);
        }

        @Override
        public UIConfigScreenOrientation[] newArray(int size) {
            return new UIConfigScreenOrientation[size];
        }
    };

    /**
     * The orientation modes, each with the ActivityInfo orientation it requests.
     */
    public enum Mode {
        MANIFEST(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
        SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        public final int activityInfoId;

        Mode(int activityInfoId) {
            this.activityInfoId = activityInfoId;
        }
    }

    private Mode mode = Mode.MANIFEST;
    /**
     * The orientation the activity had from its manifest, captured by the editor before it
     * changes anything; null until then.
     */
    @Nullable
    private Integer manifestOrientation = null;

    public UIConfigScreenOrientation() {
    }

    public UIConfigScreenOrientation(Parcel parcel) {
        super(parcel);
        mode = Mode.values()[parcel.readInt()];
        manifestOrientation = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

    @Override
    public boolean S() {
        return false;
    }

    public Mode getMode() {
        return mode;
    }

    @Nullable
    public Integer getManifestOrientation() {
        return manifestOrientation;
    }

    public void setManifestOrientation(@Nullable Integer manifestOrientation) {
        this.manifestOrientation = manifestOrientation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mode.ordinal());
        dest.writeValue(manifestOrientation);
    }
}
