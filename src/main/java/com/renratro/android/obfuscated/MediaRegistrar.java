package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;

/**
 * Registrar of the editor's video trim tool: loading the class (ClassPreloader) registers its
 * panel and title under "imgly_tool_trim", which the video editor's main menu lists.
 */
public final class MediaRegistrar {
  private MediaRegistrar() {
  }

  static {
    UiState.R(new ToolPanelEntry("imgly_tool_trim", VideoTrimToolPanel.class));
    UiState.S(new TitledConfigItem("imgly_tool_trim", TrimIds.titleId));
  }
}
