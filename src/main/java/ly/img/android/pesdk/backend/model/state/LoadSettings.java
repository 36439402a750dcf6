package ly.img.android.pesdk.backend.model.state;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;

/**
 * Settings naming the source the editor opens: the Uri of the photo. Setting it fires
 * "LoadSettings.SOURCE", upon which LoadState reads the source once the editor is ready.
 */
public class LoadSettings extends ImglySettings {

    /**
     * Rebuilds the settings through the Parcel constructor, which reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<LoadSettings> CREATOR = new Parcelable.Creator<LoadSettings>() {
        @Override
        public LoadSettings createFromParcel(Parcel source) {
            return new LoadSettings(source);
        }

        @Override
        public LoadSettings[] newArray(int size) {
            return new LoadSettings[size];
        }
    };

    @Nullable
    private Uri source = null;

    public LoadSettings() {
    }

    public LoadSettings(Parcel parcel) {
        super(parcel);
        source = parcel.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * A source set before this settings object joined a StateHandler (as the launcher does on the
     * settings list) is announced here, once the handler holds it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (source != null) {
            updateFeature("LoadSettings.SOURCE");
        }
    }

    @Override
    public boolean S() {
        return false;
    }

    /**
     * The photo to edit, null until set. The getters carry no nullability annotation, so Kotlin
     * callers may hand the value on to Java setters as they are.
     */
    public Uri getSource() {
        return source;
    }

    public Uri getSource2() {
        return source;
    }

    public Uri h0() {
        return source;
    }

    /**
     * Sets the photo to edit. Without a StateHandler (still in the settings list) the event is left
     * to onCreate.
     */
    public void setSource(@Nullable Uri source) {
        this.source = source;
        if (hasStateHandler()) {
            updateFeature("LoadSettings.SOURCE");
        }
    }

    public void i0(@Nullable Uri source) {
        setSource(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(source, flags);
    }
}
