package com.renratro.android.obfuscated;

/**
 * Layouts of the option list items (the h() of ToggleOption, the ratio option b and the
 * activatable option a). All three show an icon above a label.
 */
public final class ColorTypes {
    public static final int toggleOption = R.layout.imgly_list_item_option;
    public static final int ratioOption = R.layout.imgly_list_item_option;
    public static final int activatableOption = R.layout.imgly_list_item_option;

    private ColorTypes() {
    }
}
