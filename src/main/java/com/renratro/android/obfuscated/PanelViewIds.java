package com.renratro.android.obfuscated;

/**
 * View ids every tool panel layout uses for the same parts: the option list, the quick option
 * list (undo, redo, flip...) and the value slider.
 */
public final class PanelViewIds {
    public static final int optionList = R.id.imgly_option_list;
    public static final int quickOptionList = R.id.imgly_quick_option_list;
    public static final int seekSlider = R.id.imgly_seek_slider;

    private PanelViewIds() {
    }
}
