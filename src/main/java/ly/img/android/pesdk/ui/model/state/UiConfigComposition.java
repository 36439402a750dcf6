package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;

/**
 * Configuration of the video composition tool: whether the user may add more clips, which the
 * editor offers instead of an error when a video is too short.
 */
public class UiConfigComposition extends ImglySettings {

    /**
     * Rebuilds the settings through the Parcel constructor.
     */
    public static final Parcelable.Creator<UiConfigComposition> CREATOR = new Parcelable.Creator<UiConfigComposition>() {
        @Override
        public UiConfigComposition createFromParcel(Parcel source) {
            return new UiConfigComposition(source);
        }

        @Override
        public UiConfigComposition[] newArray(int size) {
            return new UiConfigComposition[size];
        }
    };

    private boolean allowAddVideoClips = true;

    public UiConfigComposition() {
    }

    public UiConfigComposition(Parcel parcel) {
        super(parcel);
        allowAddVideoClips = parcel.readByte() != 0;
    }

    @Override
    public boolean S() {
        return false;
    }

    /**
     * Named get... (not is...) so that Kotlin reads it as the property allowAddVideoClips.
     */
    public boolean getAllowAddVideoClips() {
        return allowAddVideoClips;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (allowAddVideoClips ? 1 : 0));
    }
}
