package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.renratro.android.obfuscated.ThemeIds;

/**
 * The entry ahead of the crop aspects in the crop tool's list: it resets the crop instead of
 * choosing an aspect, so it does not stay selected. Its title is ThemeIds.secondThemeId, the
 * string between the free-crop and the 1:1 titles. It adds nothing to the parcel.
 */
public class CropResetItem extends CropAspectItem {

  public CropResetItem() {
    super("imgly_crop_reset", ThemeIds.secondThemeId);
  }

  @Override
  public boolean staysSelected() {
    return false;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public CropResetItem(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<CropResetItem> CREATOR = new Parcelable.Creator<CropResetItem>() {
    @Override
    public CropResetItem createFromParcel(Parcel in) {
      return new CropResetItem(in);
    }

    @Override
    public CropResetItem[] newArray(int size) {
      return new CropResetItem[size];
    }
  };
}
