/*
 * Holds resource ids as int constants in a class that is never instantiated. defaultCropColor is a
 * colour resource id, and seventeen further fields point at string resources that name colours,
 * including entries for the picker and for transparent.
 */
package com.renratro.android.obfuscated;

/**
 * Colour resources of the editor: the default colour of the free crop.
 */
public final class ColorResources {
    public static final int defaultCropColor = R.color.editor_crop_color;
    /**
     * These are ids of labels, not colour values, so they are read through getString rather than
     * through colour lookups.
     */
    public static final int color_aqua = R.string.imgly_color_color_aqua;
    public static final int color_black = R.string.imgly_color_color_black;
    public static final int color_blue = R.string.imgly_color_color_blue;
    public static final int color_gold = R.string.imgly_color_color_gold;
    public static final int color_gray = R.string.imgly_color_color_gray;
    public static final int color_green = R.string.imgly_color_color_green;
    public static final int color_light_blue = R.string.imgly_color_color_light_blue;
    public static final int color_lime = R.string.imgly_color_color_lime;
    public static final int color_orange = R.string.imgly_color_color_orange;
    public static final int color_orchid = R.string.imgly_color_color_orchid;
    public static final int color_picker = R.string.imgly_color_color_picker;
    public static final int color_pink = R.string.imgly_color_color_pink;
    public static final int color_purple = R.string.imgly_color_color_purple;
    public static final int color_red = R.string.imgly_color_color_red;
    public static final int color_transparent = R.string.imgly_color_color_transparent;
    public static final int color_white = R.string.imgly_color_color_white;
    public static final int color_yellow = R.string.imgly_color_color_yellow;

    /**
     * Private, so the holder is never instantiated.
     */
    private ColorResources() {
    }
}
