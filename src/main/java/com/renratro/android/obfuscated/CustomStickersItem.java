package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment;

/**
 * A category of the sticker tool's category row whose stickers come from a fragment of the given
 * class (shown in place of the sticker list) instead of a fixed list; it stays selected. The
 * fragment class name follows the base fields in the parcel.
 */
public class CustomStickersItem extends AbstractIdItem {

  public static final Parcelable.Creator<CustomStickersItem> CREATOR = new Parcelable.Creator<CustomStickersItem>() {
    @Override
    public CustomStickersItem createFromParcel(Parcel in) {
      return new CustomStickersItem(in);
    }

    @Override
    public CustomStickersItem[] newArray(int size) {
      return new CustomStickersItem[size];
    }
  };

  @NonNull
  private final Class<? extends CustomStickersFragment> fragmentClass;

  public CustomStickersItem(@NonNull String id, @StringRes int titleResId, @Nullable ImageSource icon,
                            @NonNull Class<? extends CustomStickersFragment> fragmentClass) {
    super(id, titleResId, icon);
    this.fragmentClass = fragmentClass;
  }

  @SuppressWarnings("unchecked")
  public CustomStickersItem(Parcel in) {
    super(in);
    String className = in.readString();
    try {
      fragmentClass = (Class<? extends CustomStickersFragment>) Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException("Custom sticker fragment " + className + " is gone", e);
    }
  }

  @NonNull
  public Class<? extends CustomStickersFragment> getFragmentClass() {
    return fragmentClass;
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
    dest.writeString(fragmentClass.getName());
  }
}
