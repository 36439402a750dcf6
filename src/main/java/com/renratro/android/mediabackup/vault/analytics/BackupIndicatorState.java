/*
 * Four indicator states; with no override, toString returns each constant's declared name.
 */
package com.renratro.android.mediabackup.vault.analytics;

public enum BackupIndicatorState {
    Complete,
    InProgress,
    Resting,
    Paused
}
