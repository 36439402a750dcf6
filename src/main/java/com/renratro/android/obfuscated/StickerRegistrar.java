package com.renratro.android.obfuscated;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerInkToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerTintToolPanel;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;

/**
 * Registers the sticker tools under their tool ids (the sticker selection of the main menu, the
 * options of a sticker layer and its ink and tint colour panels), and gives an editor's settings
 * their default stickers: the sticker assets in the AssetConfig and their categories in
 * UiConfigSticker, unless the sticker list was filled already.
 */
public final class StickerRegistrar {

  /**
   * A default sticker: asset id, title and image.
   */
  private static final class Sticker {
    final String id;
    @StringRes
    final int titleResId;
    @DrawableRes
    final int imageResId;

    Sticker(String id, @StringRes int titleResId, @DrawableRes int imageResId) {
      this.id = id;
      this.titleResId = titleResId;
      this.imageResId = imageResId;
    }
  }

  private StickerRegistrar() {
  }

  /**
   * Puts the default sticker assets and categories into the editor's settings when its sticker
   * list is still empty; the class initialization registers the tools once per process.
   */
  public static void register(EditorBuilder builder) {
    UiConfigSticker uiConfig = builder.find(UiConfigSticker.class);
    if (!uiConfig.getStickerLists().isEmpty()) {
      return;
    }
    AssetConfig assetConfig = builder.find(AssetConfig.class);
    List<AbstractIdItem> categories = new ArrayList<>();
    categories.add(category(assetConfig, "imgly_sticker_category_shapes",
        R.string.imgly_sticker_category_shapes, ImageStickerAsset.OPTION_MODE.SOLID_STICKER,
        new Sticker("imgly_sticker_shapes_circle", R.string.imgly_sticker_shapes_circle, R.drawable.imgly_sticker_shapes_circle),
        new Sticker("imgly_sticker_shapes_square", R.string.imgly_sticker_shapes_square, R.drawable.imgly_sticker_shapes_square),
        new Sticker("imgly_sticker_shapes_star", R.string.imgly_sticker_shapes_star, R.drawable.imgly_sticker_shapes_star)));
    categories.add(category(assetConfig, "imgly_sticker_category_emoticons",
        R.string.imgly_sticker_category_emoticons, ImageStickerAsset.OPTION_MODE.NO_OPTIONS,
        new Sticker("imgly_sticker_emoticons_smile", R.string.imgly_sticker_emoticons_smile, R.drawable.imgly_sticker_emoticons_smile),
        new Sticker("imgly_sticker_emoticons_wink", R.string.imgly_sticker_emoticons_wink, R.drawable.imgly_sticker_emoticons_wink),
        new Sticker("imgly_sticker_emoticons_laugh", R.string.imgly_sticker_emoticons_laugh, R.drawable.imgly_sticker_emoticons_laugh)));
    uiConfig.setStickerLists(categories);
  }

  /**
   * Adds the stickers' assets to the AssetConfig and returns their category, whose thumbnail is
   * its first sticker.
   */
  private static StickerCategoryItem category(AssetConfig assetConfig, String id, @StringRes int titleResId,
                                              ImageStickerAsset.OPTION_MODE optionMode, Sticker... stickers) {
    List<AbstractIdItem> items = new ArrayList<>();
    for (Sticker sticker : stickers) {
      assetConfig.addAssets(new ImageStickerAsset(sticker.id, sticker.imageResId, optionMode));
      items.add(new ImageStickerItem(sticker.id, sticker.titleResId, ImageSource.create(sticker.imageResId)));
    }
    return new StickerCategoryItem(id, titleResId, ImageSource.create(stickers[0].imageResId), items);
  }

  static {
    // Each tool id is bound to its panel class (R) and to its title (S).
    UiState.R(new ToolPanelEntry("imgly_tool_sticker_selection", StickerToolPanel.class));
    UiState.S(new TitledConfigItem("imgly_tool_sticker_selection", StringResources.stickerTitleId));
    UiState.R(new ToolPanelEntry("imgly_tool_sticker_options", StickerOptionToolPanel.class));
    UiState.S(new TitledConfigItem("imgly_tool_sticker_options", R.string.imgly_sticker_options_title));
    UiState.R(new ToolPanelEntry("imgly_tool_sticker_ink_color", ColorOptionStickerInkToolPanel.class));
    UiState.S(new TitledConfigItem("imgly_tool_sticker_ink_color", R.string.imgly_sticker_option_ink));
    UiState.R(new ToolPanelEntry("imgly_tool_sticker_tint_color", ColorOptionStickerTintToolPanel.class));
    UiState.S(new TitledConfigItem("imgly_tool_sticker_tint_color", R.string.imgly_sticker_option_tint));
  }
}
