package com.renratro.android.obfuscated;

/** Name used by the media screens for a {@link PermissionActivity}. */
public interface ActivityResultRequester extends PermissionActivity {
}
