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
public class ActionOption extends OptionItem {

  public ActionOption(int id, @StringRes int titleResId, @NonNull ImageSource icon) {
    super(id, titleResId, icon);
  }

  @Override
  public int getItemLayout() {
    return R.layout.imgly_list_item_option;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public ActionOption(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<ActionOption> CREATOR = new Parcelable.Creator<ActionOption>() {
    @Override
    public ActionOption createFromParcel(Parcel in) {
      return new ActionOption(in);
    }

    @Override
    public ActionOption[] newArray(int size) {
      return new ActionOption[size];
    }
  };
}
