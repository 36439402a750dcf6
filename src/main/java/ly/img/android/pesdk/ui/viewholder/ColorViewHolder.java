package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.ImageOption;
import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;

/**
 * View holder of a colour list entry (ImageOption, ColorOption): the entry's name and enabled
 * state, and its swatch in the icon view.
 */
public class ColorViewHolder extends DataSourceListAdapter.DataSourceViewHolder<ImageOption, Void> {
  /**
   * Swatch size used while the icon view has no fixed size.
   */
  private static final int DEFAULT_SWATCH_SIZE = 48;

  public ColorViewHolder(@NonNull View itemView) {
    super(itemView);
  }

  @Override
  protected void bindData(@NonNull ImageOption data) {
    data.bindView(itemView);
    ImageView swatch = itemView.findViewById(R.id.imgly_list_item_icon);
    if (swatch != null) {
      int size = swatch.getLayoutParams() != null && swatch.getLayoutParams().width > 0
          ? swatch.getLayoutParams().width : DEFAULT_SWATCH_SIZE;
      swatch.setImageBitmap(data.getThumbnailBitmap(size));
      swatch.setVisibility(View.VISIBLE);
    }
  }
}
