package com.renratro.android.obfuscated;

/**
 * Title of the frame tool in the main menu.
 */
public final class FrameOptionIds {
    public static final int frameTitleId = R.string.editor_tool_frame;

    private FrameOptionIds() {
    }
}
