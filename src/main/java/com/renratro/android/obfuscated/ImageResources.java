package com.renratro.android.obfuscated;

/**
 * Icons of the editor: main menu tools and toggle options, the quick options (undo, redo) of the
 * main menu and of the adjustment tool, and the brightness entry of the adjustment list.
 */
public final class ImageResources {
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
    public static final int backgroundRemovalIcon = R.drawable.imgly_icon_option_background_removal;
    public static final int muteUnmuteIcon = R.drawable.imgly_icon_option_mute;
    public static final int playPauseOptionIcon = R.drawable.imgly_icon_option_play_pause;
    public static final int firstQuickOptionIcon = R.drawable.imgly_icon_undo;
    public static final int secondQuickOptionIcon = R.drawable.imgly_icon_redo;
    public static final int imgly_icon_brightness_24dp = R.drawable.imgly_icon_brightness_24dp;
    public static final int imgly_tool_name_crop = R.drawable.imgly_tool_name_crop;
    public static final int imgly_tool_name_adjust = R.drawable.imgly_tool_name_adjust;

    private ImageResources() {
    }
}
