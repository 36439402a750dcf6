package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.FocusOption;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * State object to configure the ui focus options: the focus modes the focus tool lists, by
 * default none, radial, mirrored, linear and Gaussian.
 */
public class UiConfigFocus extends Settings<UiConfigFocus.Event> implements Parcelable {
  /**
   * Meta event to check if the config is dirty
   */
  public enum Event {CONFIG_DIRTY}

  /**
   * Contains the focus mode items.
   */
  public DataSourceArrayList<FocusOption> s;

  @Override
  public boolean S() {
    return false;
  }

  /**
   * Creates and initializes the default ui config focus.
   */
  public UiConfigFocus() {
    super(Event.class);
    s = new DataSourceArrayList<>();
    s.add(new FocusOption(R.string.imgly_focus_name_none,
      ImageSource.create(R.drawable.imgly_icon_focus_off), FocusSettings.MODE.NO_FOCUS));
    s.add(new FocusOption(R.string.imgly_focus_name_radial,
      ImageSource.create(R.drawable.imgly_icon_focus_radial), FocusSettings.MODE.RADIAL));
    s.add(new FocusOption(R.string.imgly_focus_name_mirrored,
      ImageSource.create(R.drawable.imgly_icon_focus_mirrored), FocusSettings.MODE.MIRRORED));
    s.add(new FocusOption(R.string.imgly_focus_name_linear,
      ImageSource.create(R.drawable.imgly_icon_focus_linear), FocusSettings.MODE.LINEAR));
    s.add(new FocusOption(R.string.imgly_focus_name_gaussian,
      ImageSource.create(R.drawable.imgly_icon_focus_gaussian), FocusSettings.MODE.GAUSSIAN));
  }

  /**
   * Returns the modifiable data source of focus mode items.
   */
  public DataSourceArrayList<FocusOption> h0() {
    return s;
  }

  // //////////////////////////////////////////////////////////////////////////////////////////////
  // Parcelable
  // //////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // The write order is super, s. The Parcel constructor reads in the same order.
    super.writeToParcel(parcel, i);
    parcel.writeList(s);
  }

  public static final Creator<UiConfigFocus> CREATOR = new Creator<UiConfigFocus>() {
    public UiConfigFocus createFromParcel(Parcel in) {
      return new UiConfigFocus(in);
    }

    public UiConfigFocus[] newArray(int size) {
      return new UiConfigFocus[size];
    }
  };

  public UiConfigFocus(Parcel parcel) {
    super(parcel);
    s = DataSourceArrayList.createTypedDataSourceArrayList(parcel,
      FocusOption.class.getClassLoader());
  }
}
