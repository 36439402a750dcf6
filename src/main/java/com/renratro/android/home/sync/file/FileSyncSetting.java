package com.renratro.android.home.sync.file;

import android.content.Context;

import com.renratro.android.obfuscated.Converter;
import com.renratro.android.obfuscated.PrefKey;

/**
 * File backup preferences, all stored in one shared preferences file, each with a default value.
 */
public enum FileSyncSetting {

    AccountFileRecordsFetched(false),
    FileCountAfterScan(0),
    FileGetBatchSize(100),
    /**
     * Overwritten from R.integer.file_upload_thread_count at every start.
     */
    FileOperationThreadCount(2),
    FilePostBatchSize(20),
    /**
     * In bytes; set from the cloud storage info.
     */
    FileSizeLimit(0L),
    FileStorageLimit(0L),
    FileStorageUsed(0L),
    FileTrashBatchSize(50),
    FirstBackupDone(false),
    FirstFileSyncTaskDone(false),
    FirstScan(true),
    FirstScanDone(false),
    FirstUploadEventSent(false),
    /**
     * Uploads above this size (bytes) are reported as large files.
     */
    LargeFileBaseSize(100L * 1024L * 1024L),
    LastFilterCallTime(0L),
    LastForegroundServiceRunTime(0L),
    NumberOfFilesInCloud(0L),
    StorageDisplayName(null);

    private final PrefKey mValueHandler;

    FileSyncSetting(Object defaultValue) {
        this(defaultValue, null);
    }

    FileSyncSetting(Object defaultValue, Converter converter) {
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
        return "file_sync_setting_preferences_file";
    }
}
