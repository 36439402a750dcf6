/*
 * Queues a frame panel history refresh. When it runs, it reads HistoryState from the captured
 * editor state at that moment, not at construction, and passes it to onHistoryChanged.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class HistoryUpdateTask extends ThreadUtils.MainThreadTask {
    public final FrameOptionToolPanel panel;
    public final EditorState editorState;

    public HistoryUpdateTask(FrameOptionToolPanel panel, EditorState editorState) {
        this.panel = panel;
        this.editorState = editorState;
    }

    @Override
    public void run() {
        panel.onHistoryChanged(editorState.getState(HistoryState.class));
    }
}
