package com.renratro.android.obfuscated;

/**
 * View ids of the sticker tool's layout (LayoutResources.stickerToolPanel).
 */
public final class StickerViewIds {
  public static final int stickerList = R.id.imgly_sticker_list;
  public static final int expandView = R.id.imgly_expand_view;
  public static final int customStickersContainer = R.id.imgly_custom_stickers_container;

  private StickerViewIds() {
  }
}
