package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.renratro.android.obfuscated.OperationChain;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * A list item with a string id (a tool, a filter, a frame, a crop aspect...), an optional icon and
 * a title given as a string resource or as text. The title resource is only read when the item is
 * shown. Items are equal when they are of the same class and were created with the same id.
 */
public abstract class AbstractIdItem implements ly.img.android.pesdk.ui.adapter.DataSourceItem {
  /**
   * The id given at construction.
   */
  @NonNull
  protected final String itemId;
  @StringRes
  protected final int titleResId;
  /**
   * The title text; when set it wins over titleResId.
   */
  @Nullable
  protected String label;
  @Nullable
  private final ImageSource imageSource;
  private boolean enabled = true;

  public AbstractIdItem(@NonNull String id, @StringRes int titleResId, @Nullable ImageSource imageSource) {
    this.itemId = id;
    this.titleResId = titleResId;
    this.label = null;
    this.imageSource = imageSource;
  }

  public AbstractIdItem(@NonNull String id, @Nullable String label, @Nullable ImageSource imageSource) {
    this.itemId = id;
    this.titleResId = 0;
    this.label = label;
    this.imageSource = imageSource;
  }

  public AbstractIdItem(@NonNull String id, @StringRes int titleResId) {
    this(id, titleResId, null);
  }

  public AbstractIdItem(@NonNull String id, @Nullable String label) {
    this(id, label, null);
  }

  @NonNull
  public String getId() {
    return itemId;
  }

  /**
   * Same as getId().
   */
  @NonNull
  public String getIdentifier() {
    return getId();
  }

  /**
   * Looks this item's id up in the given chain; null when it is not there.
   */
  @Nullable
  public <T extends ly.img.android.pesdk.backend.model.config.AbstractConfig> T resolveConfig(@NonNull OperationChain<T> chain) {
    return chain.findById(getId());
  }

  /**
   * The layout of the item.
   */
  @LayoutRes
  public abstract int getItemLayout();

  /**
   * The same layout in every list flavor, unless a subclass says otherwise.
   */
  @Override
  public int getLayoutFor(String flavor) {
    return getItemLayout();
  }

  @NonNull
  @Override
  public Class<? extends DataSourceListAdapter.BaseViewHolder> getHolderClass() {
    return DefaultViewHolder.class;
  }

  /**
   * Whether the list keeps the item selected after a click.
   */
  @Override
  public boolean staysSelected() {
    return false;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Shows the icon and the title in the item's views and enables them as the item is enabled.
   */
  @CallSuper
  @Override
  public void bindView(View view) {
    String title = label != null || titleResId == 0 ? label : view.getResources().getString(titleResId);
    OptionItem.bindIconAndLabel(view, imageSource, title, enabled);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;
    return itemId.equals(((AbstractIdItem) other).itemId);
  }

  @Override
  public int hashCode() {
    return itemId.hashCode();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Id, title resource, title text, icon and the enabled flag, in the order the Parcel
   * constructor reads them. Subclasses append their own fields.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(itemId);
    dest.writeInt(titleResId);
    dest.writeString(label);
    dest.writeParcelable(imageSource, flags);
    dest.writeByte((byte) (enabled ? 1 : 0));
  }

  protected AbstractIdItem(Parcel in) {
    itemId = in.readString();
    titleResId = in.readInt();
    label = in.readString();
    imageSource = in.readParcelable(ImageSource.class.getClassLoader());
    enabled = in.readByte() != 0;
  }
}
