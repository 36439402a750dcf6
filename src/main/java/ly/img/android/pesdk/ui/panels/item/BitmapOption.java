package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option of a panel's option list whose icon may be a bitmap it makes itself (getThumbnailBitmap(size)), such
 * as a swatch of the colour it sets (ColorOption, StickerColorOption). An option that makes no bitmap shows its icon. A made
 * bitmap is kept and reused while isThumbnailStable() says it does not change.
 */
public class BitmapOption extends OptionItem {
  /**
   * Side of the made bitmap, in pixels.
   */
  private static final int THUMBNAIL_SIZE = 72;

  @Nullable
  private Bitmap thumbnail;

  public BitmapOption(int id, @StringRes int titleResId) {
    super(id, titleResId, null);
  }

  public BitmapOption(int id, @StringRes int titleResId, @Nullable ImageSource icon) {
    super(id, titleResId, icon);
  }

  /**
   * The option's bitmap of the given side length; null for an option that shows its icon.
   */
  @Nullable
  @WorkerThread
  public Bitmap getThumbnailBitmap(int size) {
    return null;
  }

  /**
   * Whether the bitmap stays the same once made, so it is made once.
   */
  public boolean isThumbnailStable() {
    return true;
  }

  @Override
  public int getItemLayout() {
    return R.layout.imgly_list_item_bitmap_option;
  }

  /**
   * Binds the title and icon, then shows the option's bitmap (made now, or the kept one) in the
   * icon view when it makes one.
   */
  @Override
  public void bindView(View view) {
    super.bindView(view);
    Bitmap bitmap = thumbnail;
    if (bitmap == null || !isThumbnailStable()) {
      bitmap = getThumbnailBitmap(THUMBNAIL_SIZE);
      thumbnail = isThumbnailStable() ? bitmap : null;
    }
    ImageView icon = view.findViewById(R.id.imgly_list_item_icon);
    if (bitmap != null && icon != null) {
      icon.setImageBitmap(bitmap);
      icon.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public BitmapOption(@NonNull Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<BitmapOption> CREATOR = new Parcelable.Creator<BitmapOption>() {
    @Override
    public BitmapOption createFromParcel(Parcel in) {
      return new BitmapOption(in);
    }

    @Override
    public BitmapOption[] newArray(int size) {
      return new BitmapOption[size];
    }
  };
}
