package com.renratro.android.obfuscated;

/**
 * Layouts of the frame panels and of the frame list items.
 */
public final class FrameResourceIds {
    public static final int frameOptionToolPanel = R.layout.imgly_panel_tool_frame_option;
    public static final int frameToolPanel = R.layout.imgly_panel_tool_frame;
    public static final int itemLayout = R.layout.imgly_list_item_frame;
    public static final int noneItemLayout = R.layout.imgly_list_item_frame_none;

    private FrameResourceIds() {
    }
}
