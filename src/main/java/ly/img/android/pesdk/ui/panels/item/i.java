package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An option of the frame option list (replace, width, opacity): icon above title. It stays
 * selected while its slider is open. It adds nothing to the parcel.
 */
public class i extends OptionItem {

  public i(int id, @StringRes int titleResId, @Nullable ImageSource imageSource) {
    super(id, titleResId, imageSource);
  }

  @Override
  public int h() {
    return R.layout.imgly_list_item_option;
  }

  @Override
  public boolean b() {
    return true;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public i(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<i> CREATOR = new Parcelable.Creator<i>() {
    @Override
    public i createFromParcel(Parcel in) {
      return new i(in);
    }

    @Override
    public i[] newArray(int size) {
      return new i[size];
    }
  };
}
