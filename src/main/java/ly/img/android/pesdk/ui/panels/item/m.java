package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.renratro.android.obfuscated.R;

/**
 * A blank gap in an option bar (ahead of undo/redo in the adjustment panel). It has no icon or
 * title and is disabled, so clicks on it are ignored. It adds nothing to the parcel.
 */
public class m extends OptionItem {

  public m(int id) {
    super(id, (String) null, null);
    c(false);
  }

  @Override
  public int h() {
    return R.layout.imgly_list_item_spacer;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public m(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<m> CREATOR = new Parcelable.Creator<m>() {
    @Override
    public m createFromParcel(Parcel in) {
      return new m(in);
    }

    @Override
    public m[] newArray(int size) {
      return new m[size];
    }
  };
}
