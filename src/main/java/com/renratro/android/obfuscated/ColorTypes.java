package com.renratro.android.obfuscated;

/**
 * Layouts of the option list items (the getItemLayout() of ToggleOption, the ratio option b and the
 * activatable option a). All three show an icon above a label.
 */
public final class ColorTypes {
    public static final int toggleOption = R.layout.imgly_list_item_option;
    public static final int ratioOption = R.layout.imgly_list_item_option;
    public static final int activatableOption = R.layout.imgly_list_item_option;
    public static final int COLOR_ITEM_LAYOUT = R.layout.imgly_c_o_l_o_r_i_t_e_m_l_a_y_o_u_t;

    private ColorTypes() {
    }
}
