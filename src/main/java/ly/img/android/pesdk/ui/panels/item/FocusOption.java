package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.FocusSettings;

/**
 * A focus mode of the focus tool's list (none, radial, mirrored, linear, Gaussian): icon above
 * title; its id is the mode's ordinal. It stays selected after a click. The mode follows the base
 * fields in the parcel.
 */
public class FocusOption extends OptionItem {
  @NonNull
  private final FocusSettings.MODE mode;

  public FocusOption(@StringRes int titleResId, @Nullable ImageSource icon, @NonNull FocusSettings.MODE mode) {
    super(mode.ordinal(), titleResId, icon);
    this.mode = mode;
  }

  /**
   * The focus mode the entry sets.
   */
  @NonNull
  public FocusSettings.MODE getMode() {
    return mode;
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
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(mode.ordinal());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public FocusOption(Parcel in) {
    super(in);
    mode = FocusSettings.MODE.values()[in.readInt()];
  }

  public static final Parcelable.Creator<FocusOption> CREATOR = new Parcelable.Creator<FocusOption>() {
    @Override
    public FocusOption createFromParcel(Parcel in) {
      return new FocusOption(in);
    }

    @Override
    public FocusOption[] newArray(int size) {
      return new FocusOption[size];
    }
  };
}
