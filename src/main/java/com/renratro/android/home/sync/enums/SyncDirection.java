/*
 * Sync direction whose toString gives a lowercase form, with a case-insensitive lookup by constant
 * name.
 */
package com.renratro.android.home.sync.enums;

import androidx.annotation.Nullable;

public enum SyncDirection {

    Backup("backup"),
    Restore("restore");

    private final String mName;

    SyncDirection(String name) {
        mName = name;
    }

    @Nullable
    public static SyncDirection fromString(String value) {
        for (SyncDirection direction : values()) {
            if (direction.name().equalsIgnoreCase(value)) {
                return direction;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mName;
    }
}
