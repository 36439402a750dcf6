package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An icon-only quick option of an option bar, such as undo (id 0) and redo (id 1). It is created
 * enabled or not; the panel enables it when its action becomes possible (setEnabled(boolean)), and a
 * disabled option ignores clicks. It adds nothing to the parcel.
 */
public class QuickOption extends OptionItem {

  public QuickOption(int id, @DrawableRes int iconResId, boolean enabled) {
    super(id, (String) null, ImageSource.create(iconResId));
    setEnabled(enabled);
  }

  @Override
  public int getItemLayout() {
    return R.layout.imgly_list_item_quick_option;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public QuickOption(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<QuickOption> CREATOR = new Parcelable.Creator<QuickOption>() {
    @Override
    public QuickOption createFromParcel(Parcel in) {
      return new QuickOption(in);
    }

    @Override
    public QuickOption[] newArray(int size) {
      return new QuickOption[size];
    }
  };
}
