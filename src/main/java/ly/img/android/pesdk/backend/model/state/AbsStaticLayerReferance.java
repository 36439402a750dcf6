/*
 * Represents a settings object in the layer list by keeping only that object's class, and finds
 * the live instance again by looking the class up in an EditorBuilder. It creates no listener and
 * has no title, UI or changes. It parcels its class after the base state.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.EditorBuilder;
import com.renratro.android.obfuscated.LayerListener;

import ly.img.android.pesdk.backend.model.state.manager.Settings;

public class AbsStaticLayerReferance extends AbsLayerSettings {

    public static final Parcelable.Creator<AbsStaticLayerReferance> CREATOR = new Parcelable.Creator<AbsStaticLayerReferance>() {
        @Override
        public AbsStaticLayerReferance createFromParcel(Parcel in) {
            return new AbsStaticLayerReferance(in);
        }

        @Override
        public AbsStaticLayerReferance[] newArray(int size) {
            return new AbsStaticLayerReferance[size];
        }
    };
    /**
     * Holds the runtime class of the settings given to the constructor, not the declared type.
     * findSettings casts the lookup result to AbsLayerSettings, so a class that does not extend it
     * makes that cast throw ClassCastException.
     */
    public Class<? extends Settings> settingsClass;

    public AbsStaticLayerReferance(Settings settings) {
        //noinspection unchecked
        settingsClass = (Class<? extends Settings>) settings.getClass();
    }

    public AbsStaticLayerReferance(Parcel in) {
        super(in);
        // Must read in the same order writeToParcel writes: base fields first, then the serialized
        // class.
        settingsClass = (Class<? extends Settings>) in.readSerializable();
    }

    public AbsLayerSettings findSettings(EditorBuilder observable) {
        return (AbsLayerSettings) observable.find(settingsClass);
    }

    @NonNull
    @Override
    public LayerListener createListener() {
        // getListener turns this null into NO_OP_LISTENER and caches nothing, so every getListener
        // call comes back here.
        return null;
    }

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public float getScale() {
        return 1f;
    }

    @Override
    public boolean hasUi() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(settingsClass);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
