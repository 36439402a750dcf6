package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * An option of a panel's option bar or option list, known by an int id (s()) that the panel acts
 * on: a toggle, an adjustment, undo/redo, a spacer... It has an optional icon and a title given as
 * a string resource or as text; the resource is only read when the option is shown.
 */
public abstract class OptionItem implements ly.img.android.pesdk.ui.adapter.DataSourceItem {
  private final int id;
  @StringRes
  private final int titleResId;
  @Nullable
  private final String name;
  @Nullable
  private final ImageSource imageSource;
  private boolean enabled = true;

  public OptionItem(int id, @StringRes int titleResId, @Nullable ImageSource imageSource) {
    this.id = id;
    this.titleResId = titleResId;
    this.name = null;
    this.imageSource = imageSource;
  }

  public OptionItem(int id, @Nullable String name, @Nullable ImageSource imageSource) {
    this.id = id;
    this.titleResId = 0;
    this.name = name;
    this.imageSource = imageSource;
  }

  /**
   * The option id.
   */
  public int s() {
    return id;
  }

  /**
   * The layout of the option.
   */
  @LayoutRes
  public abstract int getItemLayout();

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
   * Whether the list keeps the option selected after a click.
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
   * Shows the icon and the title in the option's views and enables them as the option is enabled.
   */
  @CallSuper
  @Override
  public void bindView(View view) {
    String title = name != null || titleResId == 0 ? name : view.getResources().getString(titleResId);
    bindIconAndLabel(view, imageSource, title, enabled);
  }

  /**
   * Fills the icon and label views of an item layout, where the layout has them; a missing icon
   * or an empty title hides its view. The root view takes the enabled state (the children follow
   * it with duplicateParentState).
   */
  static void bindIconAndLabel(View view, @Nullable ImageSource imageSource, @Nullable String title, boolean enabled) {
    ImageView icon = view.findViewById(R.id.imgly_list_item_icon);
    if (icon != null) {
      icon.setImageDrawable(imageSource != null ? imageSource.getDrawable() : null);
      icon.setVisibility(imageSource != null ? View.VISIBLE : View.GONE);
    }
    TextView label = view.findViewById(R.id.imgly_list_item_label);
    if (label != null) {
      label.setText(title);
      label.setVisibility(title != null && !title.isEmpty() ? View.VISIBLE : View.GONE);
    }
    view.setEnabled(enabled);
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
    dest.writeInt(id);
    dest.writeInt(titleResId);
    dest.writeString(name);
    dest.writeParcelable(imageSource, flags);
    dest.writeByte((byte) (enabled ? 1 : 0));
  }

  protected OptionItem(Parcel in) {
    id = in.readInt();
    titleResId = in.readInt();
    name = in.readString();
    imageSource = in.readParcelable(ImageSource.class.getClassLoader());
    enabled = in.readByte() != 0;
  }
}
