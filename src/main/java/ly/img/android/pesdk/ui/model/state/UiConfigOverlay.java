package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.renratro.android.obfuscated.BlendModeItem;
import com.renratro.android.obfuscated.BlendModeNameIds;
import com.renratro.android.obfuscated.OverlayItem;

import java.util.List;

import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * State object to configure the ui overlay options
 */
public class UiConfigOverlay extends Settings<UiConfigOverlay.Event> implements Parcelable {
  /**
   * Meta event to check if the config is dirty
   */
  public enum Event {CONFIG_DIRTY}


  /**
   * List of the currently available overlays
   */
  public DataSourceIdItemList<OverlayItem> s = new DataSourceIdItemList<>();

  /**
   * List contain all supported blend modes (one item for each type)
   */
  public DataSourceIdItemList<BlendModeItem> t;

  /**
   * Creates and initializes the default ui config overlay.
   */
  public UiConfigOverlay() {
    // Overlays start empty. Blend modes get one item each, in this order.
    super(Event.class);
    t = new DataSourceIdItemList<>();
    t.add(new BlendModeItem(BlendModeNameIds.normal, BlendMode.NORMAL));
    t.add(new BlendModeItem(BlendModeNameIds.multiply, BlendMode.MULTIPLY));
    t.add(new BlendModeItem(BlendModeNameIds.overlay, BlendMode.OVERLAY));
    t.add(new BlendModeItem(BlendModeNameIds.screen, BlendMode.SCREEN));
    t.add(new BlendModeItem(BlendModeNameIds.lighten, BlendMode.LIGHTEN));
    t.add(new BlendModeItem(BlendModeNameIds.softLight, BlendMode.SOFT_LIGHT));
    t.add(new BlendModeItem(BlendModeNameIds.hardLight, BlendMode.HARD_LIGHT));
    t.add(new BlendModeItem(BlendModeNameIds.darken, BlendMode.DARKEN));
    t.add(new BlendModeItem(BlendModeNameIds.colorBurn, BlendMode.COLOR_BURN));
  }


  /**
   * List of all available overlays
   *
   * @return a list of all currently available
   */
  public DataSourceIdItemList<OverlayItem> Z() {
    // This returns the live list, so callers change this config directly.
    return s;
  }

  /**
   * Set new list of overlay.
   *
   * @param overlayItems list of overlay to set
   */
  public void a0(List<OverlayItem> overlayItems) {
    // Field s keeps the same list instance, so earlier references from Z remain valid.
    s.set(overlayItems);
  }

  /**
   * List contain all supported blend modes (one item for each type).
   *
   * @return list of support blend modes
   */
  public DataSourceIdItemList<BlendModeItem> Y() {
    // This returns the live blend mode list, so changes alter this config.
    return t;
  }


  @Override
  public boolean S() {
    return false;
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
    // The write order is super, s, t. The Parcel constructor reads s before t.
    super.writeToParcel(parcel, i);

    parcel.writeList(s);
    parcel.writeList(t);
  }

  public static final Creator<UiConfigOverlay> CREATOR = new Creator<UiConfigOverlay>() {
    @SuppressWarnings("CloneDoesntDeclareCloneNotSupportedException")
    public UiConfigOverlay createFromParcel(Parcel in) {
      return new UiConfigOverlay(in);
    }

    public UiConfigOverlay[] newArray(int size) {
      return new UiConfigOverlay[size];
    }
  };

  public UiConfigOverlay(Parcel in) {
    super(in);
    t = new DataSourceIdItemList<>();
    s = DataSourceIdItemList.createTypedDataSourceIdItemList(in, OverlayItem.class.getClassLoader());
    t = DataSourceIdItemList.createTypedDataSourceIdItemList(in, BlendModeItem.class.getClassLoader());
  }
}
