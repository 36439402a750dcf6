package ly.img.android.pesdk.ui.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * Parcelable list entry that supplies its view holder class and a layout per state, and binds
 * itself to a view.
 */
public interface DataSourceItem extends Parcelable {
  /**
   * Return the class of the view holder
   */
  @NonNull
  Class<? extends DataSourceListAdapter.BaseViewHolder> getHolderClass();

  /**
   * Returns the layout-resource of the view-holder
   *
   * @param state the current state
   */
  @LayoutRes
  int getLayoutFor(String state);

  /**
   * Binds a view to this class
   *
   * @param view the view which should represent this class
   */
  void bindView(View view);

  boolean isEnabled();

  void setEnabled(boolean enabled);

  boolean staysSelected();
}
