/*
 * Extends the library's main-thread task type. Its run method reads the transform settings from
 * the editor state when it executes, not when the task is built, and applies them to the show
 * state.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class TransformTask extends ThreadUtils.MainThreadTask {
  public final EditorState args;
  public final EditorShowState state;

  public TransformTask(EditorShowState state, EditorState args) {
    super();
    this.state = state;
    this.args = args;
  }

  @Override
  public void run() {
    state.applyTransformSettings(args.getStateModel(TransformSettings.class));
  }
}
