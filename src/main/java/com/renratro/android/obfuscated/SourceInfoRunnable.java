/*
 * Main-thread task, posted by VideoCompositionCalls.initSettings through
 * ThreadUtils.runOnMainThread, that calls v0 on the held settings when run.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class SourceInfoRunnable extends ThreadUtils.MainThreadTask {
  public final VideoCompositionSettings settings;

  public SourceInfoRunnable(VideoCompositionSettings settings) {
    this.settings = settings;
  }

  @Override
  public void run() {
    this.settings.v0();
  }
}
