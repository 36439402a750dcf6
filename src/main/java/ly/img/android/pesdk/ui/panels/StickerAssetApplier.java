/*
 * Wraps a StickerToolPanel and an ImageStickerAsset in a ThreadUtils.MainThreadTask whose run
 * hands the asset to the panel's applyStickerAsset, so the apply happens on the main thread.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.utils.ThreadUtils;

public class StickerAssetApplier extends ThreadUtils.MainThreadTask {
  public final StickerToolPanel panel;
  public final ImageStickerAsset asset;

  public StickerAssetApplier(StickerToolPanel panel, ImageStickerAsset asset) {
    this.panel = panel;
    this.asset = asset;
  }

  @Override
  public void run() {
    panel.applyStickerAsset(asset);
  }
}
