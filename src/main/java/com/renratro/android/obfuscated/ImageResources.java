/*
 * Collects the drawable ids of the editor's icons in one holder that cannot be instantiated:
 * main-menu tools, option toggles, quick-option and navigation icons, and icons for layer actions
 * such as adding, deleting, flipping and reordering. Each field only copies one R.drawable id.
 * Changing an icon means changing the resource name on the right, while callers keep using the
 * same field name.
 */
package com.renratro.android.obfuscated;

/**
 * Icons of the editor: main menu tools and toggle options, the quick options (undo, redo) of the
 * main menu and of the adjustment tool, and the brightness entry of the adjustment list.
 */
public final class ImageResources {
    /**
     * Each tool field mirrors the imgly_icon_tool_ suffix of its drawable.
     */
    public static final int adjustmentToolIcon = R.drawable.imgly_icon_tool_adjustment;
    public static final int transformToolIcon = R.drawable.imgly_icon_tool_transform;
    public static final int filterToolIcon = R.drawable.imgly_icon_tool_filter;
    public static final int focusToolIcon = R.drawable.imgly_icon_tool_focus;
    public static final int stickerToolIcon = R.drawable.imgly_icon_tool_sticker;
    public static final int textToolIcon = R.drawable.imgly_icon_tool_text;
    public static final int textDesignToolIcon = R.drawable.imgly_icon_tool_text_design;
    public static final int overlayToolIcon = R.drawable.imgly_icon_tool_overlay;
    public static final int frameToolIcon = R.drawable.imgly_icon_tool_frame;
    public static final int brushToolIcon = R.drawable.imgly_icon_tool_brush;
    public static final int compositionToolIcon = R.drawable.imgly_icon_tool_composition;
    public static final int trimToolIcon = R.drawable.imgly_icon_tool_trim;
    public static final int audioToolIcon = R.drawable.imgly_icon_tool_audio;
    /**
     * These option icons use the imgly_icon_option_ prefix, although their field names take a
     * different form.
     */
    public static final int backgroundRemovalIcon = R.drawable.imgly_icon_option_background_removal;
    public static final int muteUnmuteIcon = R.drawable.imgly_icon_option_mute;
    public static final int playPauseOptionIcon = R.drawable.imgly_icon_option_play_pause;
    /**
     * Undo and redo are named by slot (first and second quick option), not by action. Swapping the
     * drawables here swaps what the two slots show.
     */
    public static final int firstQuickOptionIcon = R.drawable.imgly_icon_undo;
    public static final int secondQuickOptionIcon = R.drawable.imgly_icon_redo;
    public static final int imgly_icon_brightness_24dp = R.drawable.imgly_icon_brightness_24dp;
    public static final int imgly_tool_name_crop = R.drawable.imgly_tool_name_crop;
    public static final int imgly_tool_name_adjust = R.drawable.imgly_tool_name_adjust;
    /**
     * The drawable name spells the constant out letter by letter and must match the resource file
     * exactly.
     */
    public static final int ADD_STICKER_ICON = R.drawable.imgly_a_d_d_s_t_i_c_k_e_r_i_c_o_n;
    public static final int backwardIcon = R.drawable.imgly_backward_icon;
    public static final int colorFillBackground = R.drawable.imgly_color_fill_background;
    public static final int colorFillForeground = R.drawable.imgly_color_fill_foreground;
    public static final int forwardIcon = R.drawable.imgly_forward_icon;
    public static final int icon_first_end_action = R.drawable.imgly_icon_first_end_action;
    public static final int icon_second_end_action = R.drawable.imgly_icon_second_end_action;
    public static final int icon_sticker_option = R.drawable.imgly_icon_sticker_option;
    public static final int imgly_icon_add = R.drawable.imgly_icon_add;
    public static final int imgly_icon_delete = R.drawable.imgly_icon_delete;
    public static final int imgly_icon_horizontal_flip = R.drawable.imgly_icon_horizontal_flip;
    public static final int imgly_icon_to_front = R.drawable.imgly_icon_to_front;
    public static final int leadingQuickIcon = R.drawable.imgly_leading_quick_icon;
    public static final int toBackIcon = R.drawable.imgly_to_back_icon;
    /**
     * The to-front icon exists twice: imgly_icon_to_front and toFrontIcon point at different
     * drawables.
     */
    public static final int toFrontIcon = R.drawable.imgly_to_front_icon;
    public static final int toggleIcon = R.drawable.imgly_toggle_icon;
    public static final int trailingQuickIcon = R.drawable.imgly_trailing_quick_icon;

    /**
     * No instances are made; the class only groups constants.
     */
    private ImageResources() {
    }
}
