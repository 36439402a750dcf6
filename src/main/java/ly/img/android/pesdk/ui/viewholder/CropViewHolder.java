package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;

/**
 * View holder of the crop aspect items and aspect toggles: the item binds its icon and label to
 * the row.
 */
public class CropViewHolder extends DataSourceListAdapter.ItemViewHolder<CropAspectItem, Void> {

  public CropViewHolder(@NonNull View itemView) {
    super(itemView);
  }

  @Override
  protected void bindData(@NonNull CropAspectItem data) {
    data.bindView(itemView);
  }
}
