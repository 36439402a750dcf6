package com.renratro.android.obfuscated;

/**
 * Styleable attribute ids of the editor's own views.
 */
public final class StyleableIds {
    public static final int[] CameraView = R.styleable.CameraView;
    public static final int CameraView_previewId = R.styleable.CameraView_previewId;
    public static final int CameraView_overlayId = R.styleable.CameraView_overlayId;
}
