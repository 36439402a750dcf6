package ly.img.android.pesdk.ui.sticker.custom;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ly.img.android.pesdk.ui.panels.StickerToolPanel;

/**
 * Base of a page of stickers that a custom category (CustomStickersItem) shows in the sticker
 * tool. The tool hands itself over when it creates the page (attachToolPanel) and takes itself back before the
 * page is removed (detachToolPanel); a page adds a chosen sticker through the tool
 * (StickerToolPanel.applyStickerAsset) while it has one.
 */
public abstract class CustomStickersFragment extends Fragment {
  @Nullable
  protected StickerToolPanel stickerToolPanel;

  public void attachToolPanel(@NonNull StickerToolPanel panel) {
    stickerToolPanel = panel;
  }

  public void detachToolPanel() {
    stickerToolPanel = null;
  }
}
