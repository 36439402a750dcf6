/*
 * A sticker entry for the sticker list that also keeps its thumbnail in a field of its own and
 * carries it through parcels after the base fields. The constructors pass the thumbnail to
 * AssetItem as well, so both hold the same source.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A sticker of the sticker tool's list: the id of its ImageStickerAsset, a title and the sticker
 * image as thumbnail. The thumbnail follows the base fields in the parcel.
 */
public class ImageStickerItem extends AssetItem {

  public static final Parcelable.Creator<ImageStickerItem> CREATOR = new Parcelable.Creator<ImageStickerItem>() {
    @Override
    public ImageStickerItem createFromParcel(Parcel in) {
      return new ImageStickerItem(in);
    }

    @Override
    public ImageStickerItem[] newArray(int size) {
      return new ImageStickerItem[size];
    }
  };

  /**
   * The thumbnail may be null. writeParcelable and readParcelable carry null across, so a sticker
   * without a thumbnail survives the round trip.
   */
  @Nullable
  private final ImageSource thumbnail;

  public ImageStickerItem(@NonNull String id, @StringRes int titleResId, @Nullable ImageSource thumbnail) {
    super(id, titleResId, thumbnail);
    this.thumbnail = thumbnail;
  }

  public ImageStickerItem(@NonNull String id, @Nullable String label, @Nullable ImageSource thumbnail) {
    super(id, label, thumbnail);
    this.thumbnail = thumbnail;
  }

  /**
   * Reads must follow the order writeToParcel writes: base fields first, then the thumbnail.
   * Changing only one side corrupts the parcel.
   */
  public ImageStickerItem(Parcel in) {
    super(in);
    thumbnail = in.readParcelable(ImageSource.class.getClassLoader());
  }

  @Nullable
  public ImageSource getThumbnail() {
    return thumbnail;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(thumbnail, flags);
  }
}
