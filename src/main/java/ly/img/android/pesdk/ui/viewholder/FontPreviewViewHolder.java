package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.BaseFontSource;
import com.renratro.android.obfuscated.R;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;

/**
 * View holder of a font item: the font's name, drawn in the font itself when the item has a
 * preview.
 */
public class FontPreviewViewHolder extends DataSourceListAdapter.ItemViewHolder<BaseFontSource, Void> {

    public FontPreviewViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected void bindData(@NonNull BaseFontSource data) {
        data.bindView(itemView);
        TextView label = itemView.findViewById(R.id.imgly_list_item_label);
        if (label != null) {
            label.setTypeface(data.hasPreview() ? data.getTypeface() : Typeface.DEFAULT);
        }
    }
}
