/*
 * Holds the string resource ids of the camera screen's texts: the three flash modes and the
 * message shown when no gallery app is available.
 */
package com.renratro.android.obfuscated;

/**
 * Texts of the camera screen.
 */
public final class CameraStrings {
    public static final int flashOn = R.string.imgly_camera_flash_on;
    public static final int flashOff = R.string.imgly_camera_flash_off;
    public static final int flashAuto = R.string.imgly_camera_flash_auto;
    public static final int noGalleryApp = R.string.imgly_camera_no_gallery_app;
}
