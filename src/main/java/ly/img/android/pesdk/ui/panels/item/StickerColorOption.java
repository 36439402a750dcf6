package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.ColoredBitmapSource;
import com.renratro.android.obfuscated.ImageResources;
import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A colour option of the sticker options (id 1: tint, the sticker filled with one colour; id 2:
 * ink, the sticker coloured over its shades), shown as a swatch of the colour it holds; a click
 * opens the colour panel of that kind. The panel sets the current colour with setColor(color). The
 * colour follows the base fields in the parcel.
 */
public class StickerColorOption extends BitmapOption {
  public static final int OPTION_TINT = 1;
  public static final int OPTION_INK = 2;

  /**
   * Not parcelled; every instance builds its own.
   */
  private final ColoredBitmapSource colorFillSource = new ColoredBitmapSource(
      ImageSource.create(ImageResources.colorFillBackground),
      ImageSource.create(ImageResources.colorFillForeground)
  );

  @ColorInt
  private int color;

  public StickerColorOption(int id, @ColorInt int color) {
    super(id, titleOf(id));
    this.color = color;
  }

  @StringRes
  private static int titleOf(int id) {
    return id == OPTION_INK ? R.string.imgly_sticker_option_ink : R.string.imgly_sticker_option_tint;
  }

  @ColorInt
  public int getColor() {
    return color;
  }

  /**
   * A new colour shows on the next bind.
   */
  public void setColor(@ColorInt int color) {
    this.color = color;
  }

  @NonNull
  @WorkerThread
  @Override
  public Bitmap getThumbnailBitmap(int size) {
    return colorFillSource.getColoredBitmap(color);
  }

  /**
   * The swatch changes with the colour.
   */
  @Override
  public boolean isThumbnailStable() {
    return false;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(color);
  }

  public StickerColorOption(Parcel in) {
    super(in);
    color = in.readInt();
  }

  public static final Parcelable.Creator<StickerColorOption> CREATOR = new Parcelable.Creator<StickerColorOption>() {
    @Override
    public StickerColorOption createFromParcel(Parcel in) {
      return new StickerColorOption(in);
    }

    @Override
    public StickerColorOption[] newArray(int size) {
      return new StickerColorOption[size];
    }
  };
}
