package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option of the sticker options known by its id alone; the id gives its title and icon (the
 * table below). The adjustments (10-13) set a value with the panel's slider and stay selected
 * while it shows; replace (14) and duration (16, video editor only) open another tool. It adds
 * nothing to the parcel.
 */
public class StickerOption extends OptionItem {
  public static final int OPTION_CONTRAST = 10;
  public static final int OPTION_SATURATION = 11;
  public static final int OPTION_BRIGHTNESS = 12;
  public static final int OPTION_OPACITY = 13;
  public static final int OPTION_REPLACE = 14;
  public static final int OPTION_DURATION = 16;

  public StickerOption(int id) {
    super(id, titleOf(id), ImageSource.create(iconOf(id)));
  }

  @StringRes
  public static int titleOf(int id) {
    switch (id) {
      case OPTION_CONTRAST:
        return R.string.imgly_sticker_option_contrast;
      case OPTION_SATURATION:
        return R.string.imgly_sticker_option_saturation;
      case OPTION_BRIGHTNESS:
        return R.string.imgly_sticker_option_brightness;
      case OPTION_OPACITY:
        return R.string.imgly_sticker_option_opacity;
      case OPTION_REPLACE:
        return R.string.imgly_sticker_option_replace;
      case OPTION_DURATION:
        return R.string.imgly_sticker_option_duration;
      default:
        throw new IllegalArgumentException("No sticker option " + id);
    }
  }

  @DrawableRes
  public static int iconOf(int id) {
    switch (id) {
      case OPTION_CONTRAST:
        return R.drawable.imgly_icon_sticker_contrast;
      case OPTION_SATURATION:
        return R.drawable.imgly_icon_sticker_saturation;
      case OPTION_BRIGHTNESS:
        return R.drawable.imgly_icon_sticker_brightness;
      case OPTION_OPACITY:
        return R.drawable.imgly_icon_sticker_opacity;
      case OPTION_REPLACE:
        return R.drawable.imgly_icon_sticker_replace;
      case OPTION_DURATION:
        return R.drawable.imgly_icon_sticker_duration;
      default:
        throw new IllegalArgumentException("No sticker option " + id);
    }
  }

  /**
   * Whether the option is one of the slider adjustments.
   */
  public boolean isAdjustment() {
    return s() >= OPTION_CONTRAST && s() <= OPTION_OPACITY;
  }

  @Override
  public boolean staysSelected() {
    return isAdjustment();
  }

  @Override
  public int getItemLayout() {
    return R.layout.imgly_list_item_option;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public StickerOption(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<StickerOption> CREATOR = new Parcelable.Creator<StickerOption>() {
    @Override
    public StickerOption createFromParcel(Parcel in) {
      return new StickerOption(in);
    }

    @Override
    public StickerOption[] newArray(int size) {
      return new StickerOption[size];
    }
  };
}
