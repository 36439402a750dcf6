package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A quick option with an icon and a title that acts at once on a click (add, delete, flip of the
 * sticker options), so it does not stay selected. It adds nothing to the parcel.
 */
public class l extends OptionItem {

  public l(int id, @StringRes int titleResId, @NonNull ImageSource icon) {
    super(id, titleResId, icon);
  }

  @Override
  public int h() {
    return R.layout.imgly_list_item_option;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public l(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<l> CREATOR = new Parcelable.Creator<l>() {
    @Override
    public l createFromParcel(Parcel in) {
      return new l(in);
    }

    @Override
    public l[] newArray(int size) {
      return new l[size];
    }
  };
}
