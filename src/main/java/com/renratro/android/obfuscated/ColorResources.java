package com.renratro.android.obfuscated;

/**
 * Colour resources of the editor: the default colour of the free crop.
 */
public final class ColorResources {
    public static final int defaultCropColor = R.color.editor_crop_color;

    private ColorResources() {
    }
}
