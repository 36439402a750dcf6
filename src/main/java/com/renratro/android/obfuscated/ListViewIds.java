package com.renratro.android.obfuscated;

/**
 * The option list of the frame panels (the same id as PanelViewIds.optionList).
 */
public final class ListViewIds {
    public static final int optionList = R.id.imgly_option_list;

    private ListViewIds() {
    }
}
