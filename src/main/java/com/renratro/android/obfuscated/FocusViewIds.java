package com.renratro.android.obfuscated;

/**
 * Views of the focus tool's panel: the intensity slider.
 */
public final class FocusViewIds {
    public static final int seekSlider = R.id.imgly_seek_slider;

    private FocusViewIds() {
    }
}
