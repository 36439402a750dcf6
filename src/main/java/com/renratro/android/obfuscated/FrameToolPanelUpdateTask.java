/*
 * A main-thread task that reads the editor's TransformSettings when it runs and passes them to the
 * panel's onAspectChanged.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Applies the current transform settings to the frame tool panel.
 */
public class FrameToolPanelUpdateTask extends ThreadUtils.MainThreadTask {
    public final FrameToolPanel panel;
    public final EditorState editorState;

    public FrameToolPanelUpdateTask(FrameToolPanel panel, EditorState editorState) {
        this.panel = panel;
        this.editorState = editorState;
    }

    @Override
    public void run() {
        // Settings are fetched at run time, so the panel gets their current state.
        panel.onAspectChanged(editorState.getSettings(TransformSettings.class));
    }
}
