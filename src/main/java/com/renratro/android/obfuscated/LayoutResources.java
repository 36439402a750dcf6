package com.renratro.android.obfuscated;

/**
 * Layout ids of the editor: the editor screen and the confirm/error popup.
 */
public final class LayoutResources {
    public static final int editorActivity = R.layout.editor_activity;
    public static final int popupView = R.layout.editor_popup;
    public static final int STICKER_LAYOUT = R.layout.imgly_s_t_i_c_k_e_r_l_a_y_o_u_t;
    public static final int stickerToolPanel = R.layout.imgly_sticker_tool_panel;
    public static final int videoTrimToolPanel = R.layout.imgly_panel_tool_trim;

    private LayoutResources() {
    }
}
