package com.renratro.android.home.common;

/**
 * Why the application was reset; the Type is stored in DeviceSetting.ApplicationResetReason.
 */
public final class ApplicationResetReason {

    public enum Type {
        AccountDeleted
    }
}
