package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;

/**
 * A category of the sticker tool's category row: a title, a thumbnail and the stickers it holds;
 * picking it shows its stickers, and it stays selected. The stickers follow the base fields in
 * the parcel.
 */
public class StickerCategoryItem extends AbstractIdItem {

  public static final Parcelable.Creator<StickerCategoryItem> CREATOR = new Parcelable.Creator<StickerCategoryItem>() {
    @Override
    public StickerCategoryItem createFromParcel(Parcel in) {
      return new StickerCategoryItem(in);
    }

    @Override
    public StickerCategoryItem[] newArray(int size) {
      return new StickerCategoryItem[size];
    }
  };

  @NonNull
  private final ArrayList<AbstractIdItem> stickerList;

  public StickerCategoryItem(@NonNull String id, @StringRes int titleResId, @Nullable ImageSource thumbnail,
                             @NonNull List<? extends AbstractIdItem> stickers) {
    super(id, titleResId, thumbnail);
    this.stickerList = new ArrayList<>(stickers);
  }

  @SuppressWarnings("unchecked")
  public StickerCategoryItem(Parcel in) {
    super(in);
    stickerList = in.readArrayList(StickerCategoryItem.class.getClassLoader());
  }

  /**
   * The stickers of the category, in their order.
   */
  @NonNull
  public ArrayList<AbstractIdItem> getStickerList() {
    return stickerList;
  }

  @Override
  public int getItemLayout() {
    return LayoutResources.STICKER_LAYOUT;
  }

  @Override
  public boolean staysSelected() {
    return true;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeList(stickerList);
  }
}
