package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.FilterMode;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.RevertibleField;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * The filter of the edit and its strength. Both are part of the tool's undo history; a change
 * fires "FilterSettings.FILTER" or "FilterSettings.INTENSITY".
 */
public class FilterSettings extends Settings<FilterSettings.Event> {
    public static final Parcelable.Creator<FilterSettings> CREATOR = new Parcelable.Creator<FilterSettings>() {
        @Override
        public FilterSettings createFromParcel(Parcel source) {
            return new FilterSettings(source);
        }

        @Override
        public FilterSettings[] newArray(int size) {
            return new FilterSettings[size];
        }
    };

    /**
     * The events of this model, fired as "FilterSettings.NAME".
     */
    public enum Event {
        FILTER,
        INTENSITY
    }

    @NonNull
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private FilterMode filter = FilterMode.DEFAULT;

    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private float intensity = FilterMode.DEFAULT.getDefaultIntensity();

    public FilterSettings() {
        super(Event.class);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public FilterSettings(Parcel in) {
        super(in);
        FilterMode mode = in.readParcelable(FilterMode.class.getClassLoader());
        filter = mode != null ? mode : FilterMode.DEFAULT;
        intensity = in.readFloat();
    }

    /**
     * The current filter; FilterMode.DEFAULT for none.
     */
    @NonNull
    public FilterMode getFilter() {
        return filter;
    }

    /**
     * The filter's strength, 0 to 1.
     */
    public float getIntensity() {
        return intensity;
    }

    /**
     * Sets the filter (the strength is set separately, setIntensity).
     */
    public void setFilter(@NonNull FilterMode mode) {
        filter = mode;
        k("FilterSettings.FILTER");
    }

    /**
     * Sets the filter's strength, 0 to 1.
     */
    public void setIntensity(float value) {
        intensity = value;
        k("FilterSettings.INTENSITY");
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(filter, flags);
        dest.writeFloat(intensity);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
