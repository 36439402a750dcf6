/*
 * Wraps one button in a task that, when run, asks the editor state to schedule the shared hide
 * action on that button with a delay of 30.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ButtonRefreshTask extends ThreadUtils.b {
    public final EditorState editorState;
    public final CancelButton button;

    public ButtonRefreshTask(EditorState editorState, CancelButton btn) {
        this.editorState = editorState;
        this.button = btn;
    }

    @Override
    public void run() {
        editorState.addDelayedCall(30, button, CancelButtonActions.getHideButtonAction());
    }
}
