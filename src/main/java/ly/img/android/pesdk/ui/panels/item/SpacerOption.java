package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.renratro.android.obfuscated.R;

/**
 * A blank gap in an option bar (ahead of undo/redo in the adjustment panel). It has no icon or
 * title and is disabled, so clicks on it are ignored. It adds nothing to the parcel.
 */
public class SpacerOption extends OptionItem {

  public SpacerOption(int id) {
    super(id, (String) null, null);
    setEnabled(false);
  }

  @Override
  public int getItemLayout() {
    return R.layout.imgly_list_item_spacer;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public SpacerOption(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<SpacerOption> CREATOR = new Parcelable.Creator<SpacerOption>() {
    @Override
    public SpacerOption createFromParcel(Parcel in) {
      return new SpacerOption(in);
    }

    @Override
    public SpacerOption[] newArray(int size) {
      return new SpacerOption[size];
    }
  };
}
