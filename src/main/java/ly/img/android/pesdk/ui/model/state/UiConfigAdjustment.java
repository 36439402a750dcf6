/*
 * Settings state for the adjustment tool holding two data source lists: s, with one RatioOption
 * per adjustment (an int id, a label and an icon), and t, with a spacer and two quick options. The
 * default constructor fills both lists with defaults. The Parcel constructor restores them in the
 * order writeToParcel writes them: base data, then s, then t. Y finds an adjustment by id, and Z
 * and a0 hand out the live lists.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.renratro.android.obfuscated.AdjustmentIconIds;
import com.renratro.android.obfuscated.AdjustmentLabelIds;
import com.renratro.android.obfuscated.ImageResources;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.RatioOption;
import ly.img.android.pesdk.ui.panels.item.QuickOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.SpacerOption;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * State object to configure the ui adjustment options
 */
public class UiConfigAdjustment extends Settings<UiConfigAdjustment.Event> implements Parcelable {
  /**
   * Meta event to check if the config is dirty
   */
  public enum Event {CONFIG_DIRTY}


  /**
   * Contains the adjustment items.
   */
  public DataSourceArrayList<RatioOption> s;


  /**
   * Contains the option items.
   */
  public DataSourceArrayList<OptionItem> t;

  @Override
  public boolean S() {
    return false;
  }

  /**
   * Creates and initializes the default ui config adjustment.
   */
  public UiConfigAdjustment() {
    // Passes the Event enum type to the Settings base.
    super(Event.class);
    s = new DataSourceArrayList<>();
    // List order sets the order of the items, and the ints are the ids Y compares against s();
    // they do not follow list order, so the first item has id 14.
    s.add(new RatioOption(14, AdjustmentLabelIds.brightnessLabel,
      ImageSource.create(ImageResources.imgly_icon_brightness_24dp)));
    s.add(new RatioOption(7, AdjustmentLabelIds.saturationLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_saturation_24dp)));
    s.add(new RatioOption(5, AdjustmentLabelIds.highlightsLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_highlights_24dp)));
    s.add(new RatioOption(6, AdjustmentLabelIds.shadowsLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_shadows_24dp)));
    s.add(new RatioOption(4, AdjustmentLabelIds.contrastLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_contrast_24dp)));
    s.add(new RatioOption(11, AdjustmentLabelIds.whiteBalanceLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_wb_24dp)));
    s.add(new RatioOption(9, AdjustmentLabelIds.sharpnessLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_sharpness_24dp)));
    s.add(new RatioOption(10, AdjustmentLabelIds.fadeLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_fade_24dp)));
    s.add(new RatioOption(3, AdjustmentLabelIds.vignetteLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_vignette_24dp)));
    s.add(new RatioOption(12, AdjustmentLabelIds.grainLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_grain_24dp)));
    s.add(new RatioOption(13, AdjustmentLabelIds.tintLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_tint_24dp)));
    s.add(new RatioOption(8, AdjustmentLabelIds.clarityLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_clarity_24dp)));
    s.add(new RatioOption(15, AdjustmentLabelIds.ldrLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_ldr_24dp)));
    s.add(new RatioOption(16, AdjustmentLabelIds.exposureLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_exposure_24dp)));
    s.add(new RatioOption(17, AdjustmentLabelIds.gammaLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_gamma_24dp)));
    s.add(new RatioOption(18, AdjustmentLabelIds.blacksLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_blacks_24dp)));
    s.add(new RatioOption(19, AdjustmentLabelIds.whitesLabel,
      ImageSource.create(AdjustmentIconIds.imgly_icon_whites_24dp)));

    // The option list is built separately from the adjustment items and is written to and read
    // from the parcel after s.
    t = new DataSourceArrayList<>();
    t.add(new SpacerOption(1));
    t.add(new QuickOption(0, ImageResources.imgly_tool_name_crop,
      false));
    t.add(new QuickOption(1, ImageResources.imgly_tool_name_adjust,
      false));
  }

  /**
   * Returns the item with the given id and null if there is no item with this id.
   */
  public RatioOption Y(int id) {
    // Linear search in list order that returns the first match, so a duplicate id yields the
    // earlier item; for example Y(7) returns the second item, the saturation option. Returns null
    // when no id matches.
    for (RatioOption ratio : s) {
      if (ratio.s() == id) {
        return ratio;
      }
    }
    return null;
  }

  /**
   * Returns the modifiable data source of adjustment items.
   */
  public DataSourceArrayList<RatioOption> Z() {
    // Returns the list itself rather than a copy, so changes made through it alter this config and
    // are written by writeToParcel.
    return s;
  }

  /**
   * Returns the modifiable data source of option items.
   */
  public DataSourceArrayList<OptionItem> a0() {
    return t;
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
    // Base data is written first, and the Parcel constructor reads it first with super(parcel);
    // reordering any of these writes would make reading fail.
    super.writeToParcel(parcel, i);
    // writeList writes each element as a value; the Parcel constructor reads it back with
    // createTypedDataSourceArrayList.
    parcel.writeList(s);
    parcel.writeList(t);
  }

  public static final Creator<UiConfigAdjustment> CREATOR = new Creator<UiConfigAdjustment>() {
    @SuppressWarnings("CloneDoesntDeclareCloneNotSupportedException")
    public UiConfigAdjustment createFromParcel(Parcel in) {
      // Delegates to the Parcel constructor, which reads in the same order the fields were
      // written.
      return new UiConfigAdjustment(in);
    }

    public UiConfigAdjustment[] newArray(int size) {
      return new UiConfigAdjustment[size];
    }
  };

  public UiConfigAdjustment(Parcel parcel) {
    // Consumes the base data before the lists, mirroring the first write in writeToParcel.
    super(parcel);
    // The RatioOption class loader is passed so the parceled items can be unmarshalled; t is read
    // next with the OptionItem loader.
    s = DataSourceArrayList.createTypedDataSourceArrayList(parcel,
      RatioOption.class.getClassLoader());
    t = DataSourceArrayList.createTypedDataSourceArrayList(parcel,
      OptionItem.class.getClassLoader());
  }
}
