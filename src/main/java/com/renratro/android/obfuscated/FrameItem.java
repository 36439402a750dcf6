/*
 * A frame option for a list adapter, built on AbstractIdItem from an identifier, a title or label,
 * and an image source. It shows through FrameViewHolder and stays selected after it is chosen. It
 * picks its layout from its identifier. Parceling is left entirely to the superclass, because this
 * class writes no fields of its own.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.viewholder.FrameViewHolder;

public class FrameItem extends AbstractIdItem {

  /**
   * Rebuilds items through the Parcel constructor, so the read order is whatever AbstractIdItem
   * writes.
   */
  public static final Parcelable.Creator<FrameItem> CREATOR =
          new Parcelable.Creator<FrameItem>() {

            @Override
            public FrameItem createFromParcel(Parcel in) {
              return new FrameItem(in);
            }

            @Override
            public FrameItem[] newArray(int size) {
              return new FrameItem[size];
            }
          };

  public FrameItem(String identifier, @StringRes int titleId,
                   ImageSource imageSource) {
    super(identifier, titleId, imageSource);
  }

  public FrameItem(String identifier, String label, ImageSource imageSource) {
    super(identifier, label, imageSource);
  }

  /**
   * Hands the chain to the inherited resolveConfig and returns its result unchanged.
   */
  public FrameAsset getAssetFor(OperationChain<FrameAsset> chain) {
    return resolveConfig(chain);
  }

  public FrameItem(Parcel in) {
    super(in);
  }

  @NonNull
  @Override
  public Class<? extends DataSourceListAdapter.ItemViewHolder> getHolderClass() {
    return FrameViewHolder.class;
  }

  @Override
  public int describeContents() {
    // Declares that the parcel holds no file descriptors or other special objects.
    return 0;
  }

  @Override
  public boolean staysSelected() {
    return true;
  }

  @Override
  public int getItemLayout() {
    // Only the item whose getIdentifier() equals "imgly_frame_none" gets the none layout. Every other frame
    // gets the regular item layout.
    return "imgly_frame_none".equals(getIdentifier()) ? FrameResourceIds.noneItemLayout
            : FrameResourceIds.itemLayout;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }
}
