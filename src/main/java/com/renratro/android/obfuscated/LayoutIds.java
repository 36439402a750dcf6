/*
 * Holds two int constants; the second is read from the generated R layout table.
 */
package com.renratro.android.obfuscated;

public final class LayoutIds {
    public static final int layoutResId = 2130969641;
    public static final int cameraPreviewActivity = R.layout.imgly_activity_camera_preview;
}
