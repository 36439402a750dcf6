package com.renratro.android.obfuscated;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.BaseAsset;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;

/**
 * A list item that stands for an asset of the AssetConfig by its id (a sticker of the sticker
 * tool's lists); a click resolves the asset and uses it. The item shows a thumbnail and a title.
 */
public abstract class AssetItem extends AbstractIdItem {

  protected AssetItem(@NonNull String id, @StringRes int titleResId, @Nullable ImageSource thumbnail) {
    super(id, titleResId, thumbnail);
  }

  protected AssetItem(@NonNull String id, @Nullable String label, @Nullable ImageSource thumbnail) {
    super(id, label, thumbnail);
  }

  protected AssetItem(Parcel in) {
    super(in);
  }

  /**
   * The item of a sticker asset added at run time (a picked image): the asset's id, no title,
   * the sticker itself as thumbnail.
   */
  @NonNull
  public static ImageStickerItem create(@NonNull ImageStickerAsset asset) {
    return new ImageStickerItem(asset.getId(), (String) null, asset.getSource());
  }

  /**
   * The asset of this item's id in the given assets; null when it is not there.
   */
  @Nullable
  public <T extends BaseAsset> T resolveAsset(@NonNull OperationChain<T> assets) {
    return assets.findById(getId());
  }

  @Override
  public int getItemLayout() {
    return LayoutResources.STICKER_LAYOUT;
  }
}
