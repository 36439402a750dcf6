package com.renratro.android.obfuscated;

import java.util.Arrays;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.panels.FocusToolPanel;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;

/**
 * Registers the panels of the main menu and the adjustment, transform, focus and frame tools
 * under their tool ids, so UiStateMenu can open them by id.
 */
public final class ToolRegistrar {
  /**
   * Calling it initializes the class, which runs the static registrations below once; per
   * settings list it adds the none frame to the frame assets and fills the frame tool's list.
   */
  public static void register(EditorBuilder editorBuilder) {
    editorBuilder.getSettings(AssetConfig.class).m0(FrameAsset.class).add(FrameConfig.NONE);
    UiConfigFrame uiConfigFrame = editorBuilder.getSettings(UiConfigFrame.class);
    if (uiConfigFrame.getFrameList().isEmpty()) {
      uiConfigFrame.setFrameList(Arrays.asList(
          new FrameItem(FrameConfig.NONE_ID, R.string.imgly_frame_name_none, ImageSource.create(R.drawable.imgly_frame_thumb_none)),
          new FrameItem("imgly_frame_dia", R.string.imgly_frame_name_dia, ImageSource.create(R.drawable.imgly_frame_thumb_dia)),
          new FrameItem("imgly_frame_art_decor", R.string.imgly_frame_name_art_decor, ImageSource.create(R.drawable.imgly_frame_thumb_art_decor)),
          new FrameItem("imgly_frame_black_passepartout", R.string.imgly_frame_name_black_passepartout,
              ImageSource.create(R.drawable.imgly_frame_thumb_black_passepartout)),
          new FrameItem("imgly_frame_wood_passepartout", R.string.imgly_frame_name_wood_passepartout,
              ImageSource.create(R.drawable.imgly_frame_thumb_wood_passepartout))));
    }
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

    UiState.R(new ToolPanelEntry("imgly_tool_transform", TransformToolPanel.class));
    UiState.S(new TitledConfigItem("imgly_tool_transform", ThemeIds.fourthThemeId));
    UiState.R(new ToolPanelEntry("imgly_tool_focus", FocusToolPanel.class));
    UiState.S(new TitledConfigItem("imgly_tool_focus", FocusIds.titleId));
    UiState.R(new ToolPanelEntry("imgly_tool_frame", FrameOptionToolPanel.class));
    UiState.S(new TitledConfigItem("imgly_tool_frame", FrameOptionIds.frameTitleId));
    UiState.R(new ToolPanelEntry("imgly_tool_frame_replacement", FrameToolPanel.class));
    UiState.S(new TitledConfigItem("imgly_tool_frame_replacement", FrameOptionIds.frameTitleId));
  }
}
