package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.adapter.DataSourceItem;

/**
 * View holder of the icon-and-label items (tools, options): the item binds itself to the row.
 */
public class DefaultViewHolder extends DataSourceListAdapter.ItemViewHolder<DataSourceItem, Void> {

  public DefaultViewHolder(@NonNull View itemView) {
    super(itemView);
  }

  @Override
  protected void bindData(@NonNull DataSourceItem data) {
    data.bindView(itemView);
  }
}
