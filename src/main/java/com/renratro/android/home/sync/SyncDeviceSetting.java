/*
 * Defines sync-related device preferences. Each constant wraps a PrefKey that reads and writes its
 * value, with a default, in one shared preferences file. getValue and setValue only delegate to
 * that PrefKey.
 */
package com.renratro.android.home.sync;

import android.content.Context;

import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.obfuscated.Converter;
import com.renratro.android.obfuscated.EnumConverter;
import com.renratro.android.obfuscated.PrefKey;

public enum SyncDeviceSetting {

    BackupBatteryThreshold(10),
    /**
     * The default is the enum's name string, paired with an EnumConverter for SyncConnectionType,
     * so the stored form and the enum can be converted by that converter.
     */
    BackupConnectionType(SyncConnectionType.Wifi.name(), new EnumConverter(SyncConnectionType.class)),
    BackupPhotosEnabled(true),
    BackupVideosEnabled(true),
    BackupOnlyWhileCharging(false),
    DeleteFileAfterUpload(false),
    DeviceWasHeated(false);

    private final PrefKey mValueHandler;

    SyncDeviceSetting(Object defaultValue) {
        this(defaultValue, null);

    }

    SyncDeviceSetting(Object defaultValue, Converter converter) {
        // getPrefsFileName returns a constant, so calling it from the constructor works before the
        // constant is fully built.
        mValueHandler = new PrefKey(getPrefsFileName(), this, defaultValue, converter);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Context context) {
        return (T) mValueHandler.readValue(context);
    }

    public void setValue(Context context, Object value) {
        mValueHandler.writeValue(context, value);
    }

    private String getPrefsFileName() {
        return "sync_device_setting_preferences_file";
    }

}
