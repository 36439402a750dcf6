package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public final class SpriteDurationRegistration {
   // Registers the sprite duration tool panel and its title with the UI state
   static {
      UiState.R(new ToolPanelMapping("imgly_tool_sprite_duration", SpriteDurationToolPanel.class));
      // Both mappings use the same tool id, tying the title to the panel.
      UiState.S(new ToolTitleMapping("imgly_tool_sprite_duration", SpriteDurationResources.toolName));
   }

   /**
    * Does nothing; registration already happens in the static block when the class loads.
    */
   public static void configure(ModuleSettings config) {
   }
}
