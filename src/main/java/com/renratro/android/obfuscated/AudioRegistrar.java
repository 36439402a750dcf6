package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;

/**
 * Registrar of the editor's audio overlay tool: loading the class (ClassPreloader) registers its
 * panel and title under "imgly_tool_audio_overlay_options", which the video editor's main menu
 * lists.
 */
public final class AudioRegistrar {
  private AudioRegistrar() {
  }

  static {
    UiState.R(new ToolPanelEntry("imgly_tool_audio_overlay_options", AudioOverlayOptionsToolPanel.class));
    UiState.S(new TitledConfigItem("imgly_tool_audio_overlay_options",
        ly.img.android.pesdk.ui.audio_composition.R.string.vesdk_audio_composition_title_name));
  }
}
