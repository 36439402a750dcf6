/*
 * Each constant builds its own PrefKey from the shared file name, itself and its default, with a
 * converter only for LastSyncResult; getValue and setValue only pass the Context on to that key.
 */
package com.renratro.android.home.sync;

import android.content.Context;

import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.obfuscated.Converter;
import com.renratro.android.obfuscated.EnumConverter;
import com.renratro.android.obfuscated.PrefKey;

/**
 * Sync state preferences, all stored in one shared preferences file, each with a default value.
 */
public enum SyncSetting {

    BackupCompleteReminderSent(0L),
    BackupInCompleteReminderSent(0L),
    DevicePhotosFileSize(0L),
    DeviceVideosFileSize(0L),
    HighTemperatureRecorded(false),
    LastFileUploadComplete(0L),
    /**
     * Stored as the SyncResult name; null until a result is stored.
     */
    LastSyncResult(null, new EnumConverter(SyncResult.class)),
    LastSyncSuccessTime(0L),
    /**
     * Integer default, unlike the Long 0L used for the times and sizes, so read it as Integer, not
     * Long.
     */
    LatestSyncStartRequestResult(0),
    LocalReminderAndroid11Needed(false),
    NumberDevicePhotos(0),
    NumberDeviceVideos(0),
    NumberPendingPhotos(0),
    NumberPendingVideos(0),
    PeriodicSyncTriggered(false),
    PeriodicSyncWorkerScheduled(false);

    private final PrefKey mValueHandler;

    SyncSetting(Object defaultValue) {
        this(defaultValue, null);
    }

    SyncSetting(Object defaultValue, Converter converter) {
        mValueHandler = new PrefKey(getPrefsFileName(), this, defaultValue, converter);
    }

    /**
     * The cast is unchecked: asking for a type other than the stored one fails only where the
     * caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Context context) {
        return (T) mValueHandler.readValue(context);
    }

    public void setValue(Context context, Object value) {
        mValueHandler.writeValue(context, value);
    }

    /**
     * Called from the constructor, so it returns a constant and reads no instance field.
     */
    private String getPrefsFileName() {
        return "sync_setting_preferences_file";
    }
}
