package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;

/**
 * The settings list: the settings models (one per class) that go into the editor when it starts
 * and come back out with its result, with the product they are meant for. It is Parcelable, so it
 * rides in intents and the saved activity state; the StateHandler takes over its models.
 */
public class ImglySettings extends EditorBuilder implements Parcelable {
    public static final Creator<ImglySettings> CREATOR = new Creator<ImglySettings>() {
        @Override
        public ImglySettings createFromParcel(Parcel source) {
            return new ImglySettings(source);
        }

        @Override
        public ImglySettings[] newArray(int size) {
            return new ImglySettings[size];
        }
    };

    @Nullable
    private final IMGLYProduct product;
    private final LinkedHashMap<Class<?>, Settings<?>> settingsMap = new LinkedHashMap<>();

    public ImglySettings() {
        this((IMGLYProduct) null);
    }

    public ImglySettings(@Nullable IMGLYProduct product) {
        this.product = product;
    }

    protected ImglySettings(Parcel in) {
        int productIndex = in.readInt();
        product = productIndex >= 0 ? IMGLYProduct.values()[productIndex] : null;
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            Settings<?> settings = in.readParcelable(ImglySettings.class.getClassLoader());
            if (settings != null) {
                put(settings);
            }
        }
    }

    @Nullable
    @Override
    public IMGLYProduct getProduct() {
        return product;
    }

    /**
     * The settings of the class in this list, created through its no-argument constructor on
     * first use.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public synchronized <T extends Settings> T getSettingsModel(@NonNull Class<T> settingsClass) {
        Settings<?> settings = settingsMap.get(settingsClass);
        if (settings == null) {
            try {
                settings = (Settings<?>) ParcelValues.instantiate(settingsClass).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Can't create " + settingsClass.getName(), e);
            }
            put(settings);
        }
        return (T) settings;
    }

    /**
     * Settings are created here on first use; any other model needs a running editor.
     *
     * @throws StateObservable.StateUnboundedException for a model that is not a settings
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T> T find(@NonNull Class<T> modelClass) {
        if (!Settings.class.isAssignableFrom(modelClass)) {
            throw new StateObservable.StateUnboundedException(modelClass.getSimpleName()
                    + " is a state of a running editor and not part of a settings list");
        }
        return (T) getSettingsModel((Class<? extends Settings>) modelClass);
    }

    /**
     * Puts the settings into this list, in place of one of the same class, and binds it here.
     */
    public synchronized void put(@NonNull Settings<?> settings) {
        settingsMap.put(settings.getClass(), settings);
        settings.bindObservable(this);
    }

    /**
     * The settings in this list, in the order they were added.
     */
    @NonNull
    public synchronized List<Settings<?>> getSettingsList() {
        return new ArrayList<>(settingsMap.values());
    }

    /**
     * Lets go of the settings once an editor has taken them over.
     */
    public synchronized void release() {
        settingsMap.clear();
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(product != null ? product.ordinal() : -1);
        dest.writeInt(settingsMap.size());
        for (Settings<?> settings : settingsMap.values()) {
            dest.writeParcelable(settings, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
