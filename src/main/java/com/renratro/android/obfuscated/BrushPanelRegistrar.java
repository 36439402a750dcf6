/*
 * In a static block, builds a ToolPanelEntry and a TitledConfigItem for each of the ids
 * imgly_tool_brush and imgly_tool_brush_color, and passes them to UiState.R and UiState.S.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionBrushToolPanel;

public final class BrushPanelRegistrar {
  /**
   * The body is empty, so a call only triggers class loading, which runs the static block once.
   */
  public static void register(EditorBuilder editorBuilder) {
  }

  static {
    UiState.R(
        new ToolPanelEntry(
            "imgly_tool_brush",
            BrushToolPanel.class)
    );

    UiState.S(
        new TitledConfigItem(
            "imgly_tool_brush",
            BrushToolResources.g)
    );

    UiState.R(
        new ToolPanelEntry(
            "imgly_tool_brush_color",
            ColorOptionBrushToolPanel.class)
    );

    UiState.S(
        new TitledConfigItem(
            "imgly_tool_brush_color",
            BrushToolResources.f)
    );
  }
}
