package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * State object to configure the ui trim options
 */
public class UiConfigTrim extends Settings<UiConfigTrim.Event> implements Parcelable {
  /**
   * Meta event to check if the config is dirty
   */
  public enum Event {CONFIG_DIRTY}

  /**
   * Creates and initializes the default ui config trim.
   */
  public UiConfigTrim() {
    // This config holds no fields of its own. Only the state from Settings exists.
    super(Event.class);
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
    // Only the Settings state is written. A field added here must also be read, in the same order,
    // in the Parcel constructor.
    super.writeToParcel(parcel, i);
  }

  public static final Creator<UiConfigTrim> CREATOR = new Creator<UiConfigTrim>() {
    @SuppressWarnings("CloneDoesntDeclareCloneNotSupportedException")
    public UiConfigTrim createFromParcel(Parcel in) {
      return new UiConfigTrim(in);
    }

    public UiConfigTrim[] newArray(int size) {
      return new UiConfigTrim[size];
    }
  };

  public UiConfigTrim(Parcel parcel) {
    super(parcel);
  }
}
