/*
 * Lists the outcomes a sync run can end with, Success and specific failure causes. The constants
 * carry no data, so only their name and ordinal tell them apart.
 */
package com.renratro.android.home.sync.enums;

public enum SyncResult {

    Success,
    UserStopped,
    LowBattery,
    NotCharging,
    NetworkError,
    NetworkSettingsConflict,
    DeviceStorageExceeded,
    CloudStorageExceeded,
    SystemUnavailable,
    ServerUnavailable,
    SyncFailed,
    SyncException,
    ThumbnailGenerationFailed,
    LimitedStoragePermission,
    DeviceHeated,
    UnknownHost;
}
