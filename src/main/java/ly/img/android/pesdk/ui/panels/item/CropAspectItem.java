package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.renratro.android.obfuscated.FreeCropConfig;
import com.renratro.android.obfuscated.OperationChain;
import com.renratro.android.obfuscated.PesdkUtils;
import com.renratro.android.obfuscated.ResourceIds;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.CropViewHolder;

/**
 * A crop aspect of the crop tool's list; its id is the id of the crop aspect config it stands for
 * (e.g. "imgly_crop_16_9"). Without a title it is labelled by its ratio (see resolveLabel). It stays selected
 * after a click. It adds nothing to the parcel.
 */
public class CropAspectItem extends AbstractIdItem {

  public CropAspectItem(@NonNull String id) {
    super(id, (String) null, null);
  }

  public CropAspectItem(@NonNull String id, @StringRes int titleResId) {
    super(id, titleResId, null);
  }

  public CropAspectItem(@NonNull String id, @StringRes int titleResId, @Nullable ImageSource imageSource) {
    super(id, titleResId, imageSource);
  }

  /**
   * The label: the text set with setLabel, else the title resource, else null.
   */
  @Nullable
  public String getLabel() {
    if (label != null || titleResId == 0) {
      return label;
    }
    return PesdkUtils.getResources().getString(titleResId);
  }

  /**
   * Sets the label text.
   */
  public void setLabel(@Nullable String label) {
    this.label = label;
  }

  /**
   * Returns the label; an item without one is first labelled "numerator : denominator" from its
   * config in the given chain, when the chain has it.
   */
  @Nullable
  public String resolveLabel(@NonNull OperationChain<FreeCropConfig> cropAspects) {
    if (getLabel() == null) {
      FreeCropConfig config = resolveConfig(cropAspects);
      if (config != null) {
        setLabel(config.getNumerator() + " : " + config.getDenominator());
      }
    }
    return getLabel();
  }

  @NonNull
  @Override
  public Class<? extends DataSourceListAdapter.BaseViewHolder> getHolderClass() {
    return CropViewHolder.class;
  }

  @Override
  public boolean staysSelected() {
    return true;
  }

  /**
   * The crop aspect item layout, shared with the aspect toggles.
   */
  @Override
  public int getItemLayout() {
    return ResourceIds.resourceIdThird;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public CropAspectItem(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<CropAspectItem> CREATOR = new Parcelable.Creator<CropAspectItem>() {
    @Override
    public CropAspectItem createFromParcel(Parcel in) {
      return new CropAspectItem(in);
    }

    @Override
    public CropAspectItem[] newArray(int size) {
      return new CropAspectItem[size];
    }
  };
}
