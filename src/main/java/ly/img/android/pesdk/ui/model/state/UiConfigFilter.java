package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * State object to configure the ui filter options
 */
public class UiConfigFilter extends Settings<UiConfigFilter.Event> implements Parcelable {
  /**
   * Meta event to check if the config is dirty
   */
  public enum Event {CONFIG_DIRTY}


  /**
   * List of the currently available filters
   */
  public DataSourceIdItemList<AbstractIdItem> s = new DataSourceIdItemList<>();

  /**
   * Creates and initializes the default ui config filter.
   */
  public UiConfigFilter() {
    // The filter list starts empty. Filters appear only through Z or through changes made to the
    // list returned by Y.
    super(Event.class);
  }


  /**
   * List of all available filters
   *
   * @return a list of all currently available
   */
  public DataSourceIdItemList<AbstractIdItem> Y() {
    // This returns the live list, so callers change this config directly.
    return s;
  }

  /**
   * Set new list of filters.
   *
   * @param filterItems list of filters to set
   */
  public void Z(List<AbstractIdItem> filterItems) {
    // Field s keeps the same list instance, so references obtained earlier from Y still point to
    // it.
    s.set(filterItems);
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
    // Only s is written after super, and the Parcel constructor reads it back in the same order.
    super.writeToParcel(parcel, i);
    parcel.writeList(s);
  }

  public static final Creator<UiConfigFilter> CREATOR = new Creator<UiConfigFilter>() {
    @SuppressWarnings("CloneDoesntDeclareCloneNotSupportedException")
    public UiConfigFilter createFromParcel(Parcel in) {
      return new UiConfigFilter(in);
    }

    public UiConfigFilter[] newArray(int size) {
      return new UiConfigFilter[size];
    }
  };

  public UiConfigFilter(Parcel in) {
    super(in);
    // The parcelled list replaces the empty list from the field initializer.
    s = DataSourceIdItemList.createTypedDataSourceIdItemList(in, AbstractIdItem.class.getClassLoader());
  }
}
