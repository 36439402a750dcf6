/*
 * Deferred registration: when it runs on the main thread, it adds FrameToolCalls' shared state
 * updater for the panel with argument 30, as onToolStackChanged does directly.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ToolStackUpdateTask extends ThreadUtils.MainThreadTask {
    public final EditorState editorState;
    public final FrameOptionToolPanel panel;

    public ToolStackUpdateTask(EditorState editorState, FrameOptionToolPanel panel) {
        this.editorState = editorState;
        this.panel = panel;
    }

    @Override
    public void run() {
        this.editorState.addCallback(30, this.panel, FrameToolCalls.getStateUpdater());
    }
}
