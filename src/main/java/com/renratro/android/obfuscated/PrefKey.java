/*
 * Reads and writes one preference stored under the enum constant's name. Missing values fall back
 * to the bound default, and values pass through the optional converter on the way in and out. The
 * backing PreferenceStore2 is created on first use and cached; a non-null string key names its
 * preferences file, otherwise the store's own file name is used.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

/**
 * A preference key bound to an enum and a default value. An optional
 * {@link Converter} converts values when they are read and written.
 */
public class PrefKey {
    public final String key;
    public final Enum enumKey;
    public final Object defaultValue;
    public final Converter converter;
    /**
     * Built from the first Context passed to getStore; later contexts are ignored.
     */
    public PreferenceStore2 cachedStore;

    public PrefKey(Enum enumKey, Object defaultValue, Converter converter) {
        this(null, enumKey, defaultValue, converter);
    }

    public PrefKey(String key, Enum enumKey, Object defaultValue, Converter converter) {
        this.key = key;
        this.enumKey = enumKey;
        this.converter = converter;
        this.defaultValue = defaultValue;
    }

    public static String getKey(PrefKey key) {
        return key.key;
    }

    public final PreferenceStore2 getStore(Context context) {
        if (cachedStore == null) {
            cachedStore = new PreferenceStore2(context) {
                @Override
                public String getPreferencesFileName() {
                    if (getKey(PrefKey.this) != null) {
                        return getKey(PrefKey.this);
                    }

                    return super.getPreferencesFileName();
                }
            };
        }

        return cachedStore;
    }

    /**
     * If reading with the bound default throws ClassCastException, the read is retried once with
     * the caller's default; an exception from that retry propagates.
     */
    public Object readValueOrDefault(Context context, Object defaultValue) {
        try {
            return readValue(context);
        } catch (ClassCastException cce) {
            final String key = enumKey.name();
            Object value = getStore(context).get2(key, defaultValue);

            if (converter != null) {
                value = converter.deserialize(context, value);
            }

            return value;
        }
    }

    public <T> T readValue(Context context) {
        final String key = enumKey.name();
        Object value = getStore(context).get2(key, defaultValue);

        if (converter != null) {
            value = converter.deserialize(context, value);
        }

        return (T) value;
    }

    public void writeValue(Context context, Object value) {
        // A null value skips the converter and is stored as null.
        if (value != null && converter != null) {
            value = converter.serialize(context, value);
        }

        getStore(context).put(enumKey.name(), value);
    }
}
