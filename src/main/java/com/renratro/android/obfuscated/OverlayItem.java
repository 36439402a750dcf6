/*
 * List item for one overlay choice, built from an overlay id, a name given as a string resource or
 * literal text, and a thumbnail. It is shown through OverlayViewHolder and reports that it stays
 * selected. It round-trips through a Parcel entirely via the base class: CREATOR calls the Parcel
 * constructor, and writeToParcel adds nothing after the base fields.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

public class OverlayItem extends AbstractIdItem {
   /**
    * Android needs this static CREATOR field to rebuild items from a Parcel; newArray just
    * allocates a null-filled array of the requested size.
    */
   public static final Parcelable.Creator<OverlayItem> CREATOR = new Parcelable.Creator<OverlayItem>() {
      @Override
      public OverlayItem createFromParcel(Parcel source) {
         return new OverlayItem(source);
      }

      @Override
      public OverlayItem[] newArray(int size) {
         return new OverlayItem[size];
      }
   };

   public OverlayItem(String overlayIdentifier, @StringRes int resName, ImageSource thumbnailSource) {
      super(overlayIdentifier, resName, thumbnailSource);
   }

   public OverlayItem(String overlayIdentifier, String resName, ImageSource thumbnailSource) {
      super(overlayIdentifier, resName, thumbnailSource);
   }

   /**
    * Reads fields in the order the base writeToParcel wrote them, so both sides must change
    * together.
    */
   public OverlayItem(Parcel in) {
      super(in);
   }

   @NonNull
   @Override
   public Class<? extends DataSourceListAdapter.ItemViewHolder> getHolderClass() {
      return OverlayViewHolder.class;
   }

   @Override
   public boolean staysSelected() {
      return true;
   }

   @Override
   public int describeContents() {
      // 0 means no file descriptors are written to the parcel.
      return 0;
   }

   @Override
   public int getItemLayout() {
      // The preview layout is used only when itemId equals "imgly_overlay_none" and
      // SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM is set. All other items use the default layout.
      return itemId.equals("imgly_overlay_none") && OverlayViewHolder.SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM
            ? OverlayPreviewMode.previewLayout
            : OverlayPreviewMode.defaultLayout;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // Any field added here must also be read in OverlayItem(Parcel) in the same order.
      super.writeToParcel(dest, flags);
   }
}
