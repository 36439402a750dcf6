package ly.img.android.pesdk.backend.model.state;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;

/**
 * The videos of a composition, in play order. It starts with the editor's source; the composition
 * tool (VESDK) adds further clips. Each change fires "VideoCompositionSettings.VIDEO_LIST_CHANGED".
 */
public class VideoCompositionSettings extends ImglySettings {

    /**
     * Rebuilds the settings through the Parcel constructor.
     */
    public static final Parcelable.Creator<VideoCompositionSettings> CREATOR = new Parcelable.Creator<VideoCompositionSettings>() {
        @Override
        public VideoCompositionSettings createFromParcel(Parcel source) {
            return new VideoCompositionSettings(source);
        }

        @Override
        public VideoCompositionSettings[] newArray(int size) {
            return new VideoCompositionSettings[size];
        }
    };

    private final ArrayList<Uri> videos = new ArrayList<>();

    public VideoCompositionSettings() {
    }

    public VideoCompositionSettings(Parcel parcel) {
        super(parcel);
        parcel.readTypedList(videos, Uri.CREATOR);
    }

    @Override
    public boolean S() {
        return false;
    }

    /**
     * The source was set ("LoadSettings.SOURCE"): the composition starts over with it alone.
     */
    public void u0() {
        Uri source = getStateModel(LoadSettings.class).getSource();
        videos.clear();
        if (source != null) {
            videos.add(source);
        }
        updateFeature("VideoCompositionSettings.VIDEO_LIST_CHANGED");
    }

    /**
     * The source has been read ("LoadState.SOURCE_INFO"): a source that is no video can't be a
     * clip, so the composition is emptied of it.
     */
    public void v0() {
        if (getStateModel(LoadState.class).getSourceType() != LoadState.SourceType.VIDEO
                && videos.remove(getStateModel(LoadSettings.class).getSource())) {
            updateFeature("VideoCompositionSettings.VIDEO_LIST_CHANGED");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(videos);
    }
}
