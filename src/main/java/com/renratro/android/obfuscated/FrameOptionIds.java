/*
 * String resource ids for the frame tool: its title plus four layer-order actions (backward,
 * forward, to back, to front), kept in a holder class that is never instantiated.
 */
package com.renratro.android.obfuscated;

/**
 * Title of the frame tool in the main menu.
 */
public final class FrameOptionIds {
    public static final int frameTitleId = R.string.editor_tool_frame;
    public static final int backwardId = R.string.imgly_frameoption_backward_id;
    public static final int forwardId = R.string.imgly_frameoption_forward_id;
    public static final int toBackId = R.string.imgly_frameoption_to_back_id;
    public static final int toFrontId = R.string.imgly_frameoption_to_front_id;

    private FrameOptionIds() {
    }
}
