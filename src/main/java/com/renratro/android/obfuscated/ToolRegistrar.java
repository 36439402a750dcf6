package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;

/**
 * Registers the panels of the main menu and the adjustment tool under their tool ids, so
 * UiStateMenu can open them by id.
 */
public final class ToolRegistrar {
  /**
   * The empty body is enough, because calling it initializes the class and runs the static
   * registrations below once.
   */
  public static void register(EditorBuilder editorBuilder) {
  }

  static {
    UiState.R(
        new ToolPanelEntry(
            "imgly_tool_mainmenu",
            MenuToolPanel.class)
    );

    UiState.R(
        new ToolPanelEntry(
            "imgly_tool_adjustment",
            AdjustmentToolPanel.class)
    );
  }
}
