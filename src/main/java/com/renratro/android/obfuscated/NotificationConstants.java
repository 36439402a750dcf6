package com.renratro.android.obfuscated;

/**
 * Tag under which the campaign notification is posted (with its fixed id), so a newer campaign
 * replaces the one in the tray.
 */
public final class NotificationConstants {
    public static final String TAG = "com.renratro.android.mediabackup.vault.fullstory.Notification";
}
