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
public class FrameOption extends OptionItem {

  public FrameOption(int id, @StringRes int titleResId, @Nullable ImageSource imageSource) {
    super(id, titleResId, imageSource);
  }

  @Override
  public int getItemLayout() {
    return R.layout.imgly_list_item_option;
  }

  @Override
  public boolean staysSelected() {
    return true;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public FrameOption(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<FrameOption> CREATOR = new Parcelable.Creator<FrameOption>() {
    @Override
    public FrameOption createFromParcel(Parcel in) {
      return new FrameOption(in);
    }

    @Override
    public FrameOption[] newArray(int size) {
      return new FrameOption[size];
    }
  };
}
