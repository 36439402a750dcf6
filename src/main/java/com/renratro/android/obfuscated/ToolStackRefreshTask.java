/*
 * A main-thread task that reads the current UiStateMenu from the held EditorState and tells the
 * ToolContainer to show its current panel. ToolContainerCallbacks posts it from its init call.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ToolStackRefreshTask extends ThreadUtils.MainThreadTask {
    public final ToolContainer toolContainer;
    public final EditorState editorState;

    public ToolStackRefreshTask(ToolContainer container, EditorState editorState) {
        this.toolContainer = container;
        this.editorState = editorState;
    }

    @Override
    public void run() {
        UiStateMenu uiMenuState = editorState.getState(UiStateMenu.class);
        this.toolContainer.showCurrentPanel(uiMenuState);
    }
}
