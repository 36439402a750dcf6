/*
 * Holds the string resource ids of the editor's storage permission prompt: its rationale, title
 * and message, and its cancel and settings texts. Resolving them to text is left to the code that
 * shows the prompt.
 */
package com.renratro.android.obfuscated;

/**
 * Texts of the editor's storage permission prompt (the camera screen's export error).
 */
public final class PermissionStrings {
    public static final int storagePermissionRationale = R.string.imgly_storage_permission_rationale;
    public static final int storagePermissionTitle = R.string.imgly_storage_permission_title;
    public static final int storagePermissionMessage = R.string.imgly_storage_permission_message;
    public static final int storagePermissionCancel = R.string.imgly_storage_permission_cancel;
    public static final int storagePermissionSettings = R.string.imgly_storage_permission_settings;
}
