package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.model.config.AbstractConfig;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * An entry of a colour list (sticker, text and brush colours): a named config, mostly a
 * ColorConfig, shown as a swatch. Its id is the config's id. Subclasses (ColorOption, the colour
 * picker) change the layout, holder and thumbnail through the named methods below, which the
 * list reads through getItemLayout(), getHolderClass(), isEnabled() and staysSelected().
 */
public class ImageOption extends AbstractIdItem {

  public static final Parcelable.Creator<ImageOption> CREATOR = new Parcelable.Creator<ImageOption>() {
    @Override
    public ImageOption createFromParcel(Parcel in) {
      return new ImageOption(in);
    }

    @Override
    public ImageOption[] newArray(int size) {
      return new ImageOption[size];
    }
  };

  @NonNull
  private final AbstractConfig config;

  public ImageOption(@StringRes int nameResId, @NonNull AbstractConfig config) {
    super(config.getId(), nameResId);
    this.config = config;
  }

  public ImageOption(@Nullable String name, @NonNull AbstractConfig config) {
    super(config.getId(), name);
    this.config = config;
  }

  /**
   * Reads the base fields, then the config, as writeToParcel writes them.
   */
  public ImageOption(Parcel in) {
    super(in);
    config = in.readParcelable(AbstractConfig.class.getClassLoader());
  }

  @NonNull
  public AbstractConfig getConfig() {
    return config;
  }

  /** The config as a colour (UiConfigText reads the default colours through it). */
  public ColorConfig getColor() {
    return (ColorConfig) config;
  }

  @LayoutRes
  public int getLayout() {
    return ColorTypes.COLOR_ITEM_LAYOUT;
  }

  @NonNull
  public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
    return ColorViewHolder.class;
  }

  public boolean isDisabled() {
    return false;
  }

  public boolean isSelectable() {
    return true;
  }

  /**
   * The swatch: a size x size bitmap of the config's colour (transparent when the config is no
   * colour).
   */
  @Nullable
  public Bitmap getThumbnailBitmap(int size) {
    int side = Math.max(1, size);
    Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(config instanceof ColorConfig ? ((ColorConfig) config).getColor() : Color.TRANSPARENT);
    return bitmap;
  }

  @Override
  public int getItemLayout() {
    return getLayout();
  }

  @NonNull
  @Override
  public Class<? extends DataSourceListAdapter.BaseViewHolder> getHolderClass() {
    return getViewHolderClass();
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled() && !isDisabled();
  }

  @Override
  public boolean staysSelected() {
    return isSelectable();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(config, flags);
  }
}
