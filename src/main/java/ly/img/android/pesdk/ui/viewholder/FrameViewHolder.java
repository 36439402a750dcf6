package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.FrameItem;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;

/**
 * View holder of the frame list (FrameToolPanel): the frame item shows its thumbnail and name.
 */
public class FrameViewHolder extends DataSourceListAdapter.ItemViewHolder<FrameItem, Void> {

  public FrameViewHolder(@NonNull View itemView) {
    super(itemView);
  }

  @Override
  protected void bindData(@NonNull FrameItem data) {
    data.bindView(itemView);
  }
}
