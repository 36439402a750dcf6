package ly.img.android.pesdk.ui.sticker.custom;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ly.img.android.pesdk.ui.panels.StickerToolPanel;

/**
 * Base of a page of stickers that a custom category (CustomStickersItem) shows in the sticker
 * tool. The tool hands itself over when it creates the page (u) and takes itself back before the
 * page is removed (s); a page adds a chosen sticker through the tool
 * (StickerToolPanel.applyStickerAsset) while it has one.
 */
public abstract class CustomStickersFragment extends Fragment {
  @Nullable
  protected StickerToolPanel stickerToolPanel;

  public void u(@NonNull StickerToolPanel panel) {
    stickerToolPanel = panel;
  }

  public void s() {
    stickerToolPanel = null;
  }
}
