/*
 * Main-thread task that hands the panel the HistoryState from the captured EditorState. The state
 * is looked up when run executes, not when the task is built.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class AdjustmentHistoryUpdateTask extends ThreadUtils.MainThreadTask {
    public final AdjustmentToolPanel panel;
    public final EditorState state;

    public AdjustmentHistoryUpdateTask(AdjustmentToolPanel panel, EditorState state) {
        this.panel = panel;
        this.state = state;
    }

    @Override
    public void run() {
        panel.onHistoryChanged(state.getState(HistoryState.class));
    }
}
