package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;

/**
 * A sticker category as UiConfigSticker builds it (the personal category of picked images); its
 * items are the category's stickers. It adds nothing to the parcel of StickerCategoryItem.
 */
public class StickerCategory extends StickerCategoryItem {

  public static final Parcelable.Creator<StickerCategory> CREATOR = new Parcelable.Creator<StickerCategory>() {
    @Override
    public StickerCategory createFromParcel(Parcel in) {
      return new StickerCategory(in);
    }

    @Override
    public StickerCategory[] newArray(int size) {
      return new StickerCategory[size];
    }
  };

  public StickerCategory(@NonNull String id, @StringRes int titleResId, @Nullable ImageSource thumbnail,
                         @NonNull List<? extends AbstractIdItem> items) {
    super(id, titleResId, thumbnail, items);
  }

  public StickerCategory(Parcel in) {
    super(in);
  }

  @NonNull
  public List<AbstractIdItem> getItems() {
    return getStickerList();
  }
}
