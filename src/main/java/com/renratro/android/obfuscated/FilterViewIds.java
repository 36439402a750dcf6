package com.renratro.android.obfuscated;

/**
 * View of the filter tool panel: its intensity slider (the panels' shared slider id).
 */
public final class FilterViewIds {
    public static final int seekSlider = R.id.imgly_seek_slider;

    private FilterViewIds() {
    }
}
