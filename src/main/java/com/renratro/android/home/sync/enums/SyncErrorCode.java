/*
 * Pairs each sync failure cause with a negative numeric code and a readable message.
 */
package com.renratro.android.home.sync.enums;

public enum SyncErrorCode {

    /**
     * The codes skip -1003, -1004 and -1006, so look a code up by its value and do not count from
     * -1000.
     */
    NoNetwork(-1000, "No Network connection"),
    NoWifi(-1001, "Cellular Backup off. No Wi-Fi"),
    LowBattery(-1002, "Low Battery"),
    NoMediaPermission(-1005, "Media Permissions not granted"),
    BackupTerminated(-1007, "Backup Service was terminated"),
    BackupStoppedByOS(-1008, "Backup Service was stopped by OS"),
    UncaughtException(-1009, "Uncaught Exception occurred"),
    DeviceHeated(-1010, "Device heated");

    private final int mErrorCode;
    private final String mErrorMessage;

    SyncErrorCode(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
