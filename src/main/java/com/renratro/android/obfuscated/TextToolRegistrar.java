/*
 * Pairs five text tool identifiers with their panel classes and titles, passing a ToolPanelEntry
 * to UiState.R and a TitledConfigItem to UiState.S for each. This work sits in a static
 * initializer, so it runs once, when the class is first initialized.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionTextBackgroundToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel;
import ly.img.android.pesdk.ui.panels.TextFontOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextToolPanel;

public final class TextToolRegistrar {
  /**
   * The method has no body, but calling it initializes the class, which runs the static block
   * below once.
   */
  public static void configure(EditorBuilder builder) {
  }

  static {
    UiState.R(
            new ToolPanelEntry(
                    "imgly_tool_text_background_color",
                    ColorOptionTextBackgroundToolPanel.class));
    // The background and foreground color tools share this one title value.
    int color = TextToolConstants.colorTitle;
    UiState.S(
            new TitledConfigItem("imgly_tool_text_background_color", color));
    UiState.R(
            new ToolPanelEntry(
                    "imgly_tool_text_foreground_color",
                    ColorOptionTextForegroundToolPanel.class));
    UiState.S(
            new TitledConfigItem("imgly_tool_text_foreground_color", color));
    UiState.R(
            new ToolPanelEntry(
                    "imgly_tool_text_font", TextFontOptionToolPanel.class));
    UiState.S(
            new TitledConfigItem(
                    "imgly_tool_text_font", TextToolConstants.fontTitle));
    UiState.R(new ToolPanelEntry("imgly_tool_text_options", TextOptionToolPanel.class));
    UiState.S(
            new TitledConfigItem("imgly_tool_text_options", TextToolConstants.optionsTitle));
    UiState.R(new ToolPanelEntry("imgly_tool_text", TextToolPanel.class));
    UiState.S(new TitledConfigItem("imgly_tool_text", TextToolConstants.textTitle));
  }
}
