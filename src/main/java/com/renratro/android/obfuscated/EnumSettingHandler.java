package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One setting stored in the given SharedPreferences under its enum constant's name, with a default
 * and an optional Converter applied on read and write.
 */
public class EnumSettingHandler {
    public final Context context;
    public final PreferenceStore store;
    public final Enum<?> key;
    public final Object defaultValue;
    public final Converter converter;

    public EnumSettingHandler(Context context, SharedPreferences prefs, Enum<?> key, Object defaultValue, Converter converter) {
        this.context = context;
        this.store = new PreferenceStore(prefs);
        this.key = key;
        this.defaultValue = defaultValue;
        this.converter = converter;
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        Object value = store.getValue(key.name(), defaultValue);
        if (converter != null) {
            value = converter.deserialize(context, value);
        }
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    public void set(Object value) {
        // A null value is stored without conversion, which removes the entry.
        if (value != null && converter != null) {
            value = converter.serialize(context, value);
        }
        store.setValue(key.name(), value);
    }
}
