/*
 * Main-thread task that asks a brush tool panel to refresh its layer list; it is posted when the
 * layer list or the selected layer changed.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class LayerListRefresher extends ThreadUtils.MainThreadTask {
  private final BrushToolPanel panel;

  public LayerListRefresher(BrushToolPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    panel.onLayerListChanged();
  }
}
