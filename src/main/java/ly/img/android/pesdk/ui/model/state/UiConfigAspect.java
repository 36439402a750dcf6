package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.DrawableResourceIds;
import com.renratro.android.obfuscated.ThemeIds;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.panels.item.CropResetItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * State object to configure the ui ratio options
 */
public class UiConfigAspect extends Settings<UiConfigAspect.Event> implements Parcelable {
  /**
   * Meta event to check if the config is dirty
   */
  public enum Event {CONFIG_DIRTY}


  /**
   * Contains the items which may shown in the ratio tool.
   */
  public DataSourceIdItemList<CropAspectItem> t;
  /**
   * When the tool is shown automatically, depending on whether the aspect matches one of the aspects
   */
  @NonNull
  public ForceCrop s = ForceCrop.SHOW_TOOL_WHEN_CROP_UNMATCHED;

  @Override
  public boolean S() {
    return false;
  }

  /**
   * Creates and initializes the default ui config ratio.
   */
  public UiConfigAspect() {
    super(Event.class);
    t = new DataSourceIdItemList<>();
    // The g entry goes first, ahead of every aspect entry.
    t.add(new CropResetItem());
    t.add(new CropAspectItem("imgly_crop_free",
      ThemeIds.firstThemeId, ImageSource.create(DrawableResourceIds.firstResId)));
    t.add(new CropAspectItem("imgly_crop_1_1",
      ThemeIds.thirdThemeId));
    // Each toggle item pairs a ratio with its swapped orientation, here 16:9 with 9:16.
    t.add(new ToggleAspectItem(
      new CropAspectItem("imgly_crop_16_9"),
      new CropAspectItem("imgly_crop_9_16")
    ));
    t.add(new ToggleAspectItem(
      new CropAspectItem("imgly_crop_4_3"),
      new CropAspectItem("imgly_crop_3_4")
    ));
    t.add(new ToggleAspectItem(
      new CropAspectItem("imgly_crop_3_2"),
      new CropAspectItem("imgly_crop_2_3")
    ));
  }


  /**
   * Returns an modifiable dataSource of items which may shown inside the ratio tool.
   */
  public DataSourceIdItemList<CropAspectItem> Y() {
    return t;
  }

  /**
   * When the tool is shown automatically, depending on whether the aspect matches one of the aspects
   *
   * @return the current mode
   */
  @NonNull
  public ForceCrop Z() {
    // This is SHOW_TOOL_WHEN_CROP_UNMATCHED unless s was changed.
    return s;
  }

  /**
   * Mode which decides when the tool is shown automatically
   */
  public enum ForceCrop {
    /**
     * Never show the tool automatically
     */
    SHOW_TOOL_NEVER,
    /**
     * Show the tool when the aspect is not matched to one of the provided aspects
     */
    SHOW_TOOL_WHEN_CROP_UNMATCHED,
    /**
     * Always show the tool
     */
    SHOW_TOOL_ALWAYS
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
    // The write order is super, t, then the ForceCrop ordinal. The Parcel constructor reads in
    // that order.
    super.writeToParcel(parcel, i);
    parcel.writeList(t);
    // The mode is stored by ordinal, so reordering ForceCrop constants changes what stored parcels
    // decode to.
    parcel.writeInt(s.ordinal());
  }

  public static final Creator<UiConfigAspect> CREATOR = new Creator<UiConfigAspect>() {
    @SuppressWarnings("CloneDoesntDeclareCloneNotSupportedException")
    public UiConfigAspect createFromParcel(Parcel in) {
      return new UiConfigAspect(in);
    }

    public UiConfigAspect[] newArray(int size) {
      return new UiConfigAspect[size];
    }
  };

  public UiConfigAspect(Parcel parcel) {
    super(parcel);
    t = new DataSourceIdItemList<>();
    t = DataSourceIdItemList.createTypedDataSourceIdItemList(parcel,
      CropAspectItem.class.getClassLoader());
    int ordinal = parcel.readInt();
    // An ordinal outside ForceCrop's range throws ArrayIndexOutOfBoundsException here.
    s = ForceCrop.values()[ordinal];
  }
}
