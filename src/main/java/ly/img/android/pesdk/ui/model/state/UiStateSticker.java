package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

/**
 * Contains the ui state of the sticker tool.
 */
public class UiStateSticker extends ImglyState {

  /**
   * Contain the selected category (index).
   */
  public int g = 0;

  /**
   * The current sticker asset.
   */
  public ImageStickerAsset i;

  /**
   * Returns the current selected category.
   *
   * @return the selected category index
   */
  public int P() {
    // This is 0, the first category, until Q changes it.
    return g;
  }

  /**
   * Sets the selected category.
   *
   * @param category the selected category index
   */
  public void Q(int category) {
    g = category;
    // The event is emitted only by Q. Setting the sticker asset through R emits nothing.
    k("UiStateSticker.SELECTED_CATEGORY_CHANGED");
  }

  /**
   * Sets the sticker asset.
   *
   * @param stickerAsset a sticker asset
   */
  public void R(ImageStickerAsset stickerAsset) {
    // No event is emitted, unlike Q.
    this.i = stickerAsset;
  }
}
