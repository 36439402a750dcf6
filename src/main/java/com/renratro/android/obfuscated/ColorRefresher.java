/*
 * Main-thread task that tells one brush tool panel its brush color changed; the init dispatch
 * posts it when the color event has fired.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ColorRefresher extends ThreadUtils.MainThreadTask {
  private final BrushToolPanel panel;

  public ColorRefresher(BrushToolPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    panel.onBrushColorChanged();
  }
}
