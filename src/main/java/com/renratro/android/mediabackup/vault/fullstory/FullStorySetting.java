/*
 * Each constant owns a PrefKey built from the shared file name, the constant itself, its default
 * and an optional converter, which the one-argument constructor leaves null; getValue and setValue
 * only delegate to it.
 */
package com.renratro.android.mediabackup.vault.fullstory;

import android.content.Context;

import com.renratro.android.obfuscated.Converter;
import com.renratro.android.obfuscated.PrefKey;

/**
 * Marketing notification preferences, all stored in one shared preferences file, each with a default value.
 */
public enum FullStorySetting {

    FullStoryRegistered(false),
    HasUnseenNotification(false),
    LastNotificationId(null);

    private final PrefKey mValueHandler;

    FullStorySetting(Object defaultValue) {
        this(defaultValue, null);
    }

    FullStorySetting(Object defaultValue, Converter converter) {
        mValueHandler = new PrefKey(getPrefsFileName(), this, defaultValue, converter);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Context context) {
        // The cast is unchecked: a T that differs from the stored type fails with
        // ClassCastException where the caller uses the result.
        return (T) mValueHandler.readValue(context);
    }

    public void setValue(Context context, Object value) {
        mValueHandler.writeValue(context, value);
    }

    private String getPrefsFileName() {
        return "fullstory_setting_preferences_file";
    }
}
