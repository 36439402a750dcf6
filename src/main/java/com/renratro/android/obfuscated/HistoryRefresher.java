/*
 * Main-thread task that hands a brush tool panel the current HistoryState model. The model is
 * fetched from the editor state when run executes, not when the task is built.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class HistoryRefresher extends ThreadUtils.MainThreadTask {
  private final BrushToolPanel panel;
  private final EditorState editorState;

  public HistoryRefresher(BrushToolPanel panel, EditorState editorState) {
    this.panel = panel;
    this.editorState = editorState;
  }

  @Override
  public void run() {
    panel.onHistoryChanged(editorState.getStateModel(HistoryState.class));
  }
}
