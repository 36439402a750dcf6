/*
 * Binds one style of a style transfer to a StyleTransferImageView cell in a StyleTransferAdapter
 * grid. bind sizes the cell and wires the stored click listener. It then shows the style and
 * artist names and marks the cell selected when it holds the adapter's selected style. Last, it
 * loads that style's image file into the content view with Glide.
 */
package com.renratro.android.obfuscated;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.StyleTransfer;
import com.renratro.android.mediabackup.vault.ui.views.StyleTransferImageView;
import com.bumptech.glide.Glide;

/**
 * Adapter item that shows one style of a transfer as a thumbnail. getData returns the style, and
 * the view tag is set to the same style.
 */
public class StyleThumbnailItem implements AdapterItem<StyleThumbnailItem.ThumbnailViewHolder> {

    @NonNull
    public final StyleTransfer transfer;

    @NonNull
    public final StyleTransfer.Style style;

    @NonNull
    public final View.OnClickListener clickListener;

    public StyleThumbnailItem(@NonNull final StyleTransfer.Style style, @NonNull final StyleTransfer transfer, @NonNull final View.OnClickListener clickListener) {
        this.style = style;
        this.transfer = transfer;
        this.clickListener = clickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.style_transfer_thumbnail_item;
    }

    @Override
    @Nullable
    public Object getData() {
        return style;
    }

    @Override
    public ThumbnailViewHolder createViewHolder(final View view, final MediaGridAdapter2 adapter) {
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void bind(final ThumbnailViewHolder vh, final int position, final MediaGridAdapter2 mediaAdapter) {
        // The casts assume the item view is a StyleTransferImageView and the adapter a
        // StyleTransferAdapter; anything else throws ClassCastException.
        StyleTransferImageView v = (StyleTransferImageView)vh.itemView;
        StyleTransferAdapter adapter = (StyleTransferAdapter)mediaAdapter;

        int fullSize = adapter.getItemWidth();
        int availHeight = adapter.getAvailableHeight();

        // On phones, when the style count is at most the span count and there is spare height,
        // cells grow to fill it: width 300, available height 500, 3 styles and span count 3 give
        // height 500; on tablets the height stays the item width.
        if (!DeviceUtils.isTablet(v.getContext()) && availHeight > fullSize && transfer.styles.size() <= adapter.getSpanCount()) {
            fullSize = availHeight;
        }
        // Writes into the existing layout params, which must be non-null, and skips the write when
        // the height already matches.
        if (v.getLayoutParams().height != fullSize) {
            v.getLayoutParams().height = fullSize;
        }

        v.setOnClickListener(clickListener);
        v.setBottomText(style.styleName, style.artistName);
        v.setTag(style);
        // Compares by reference, so only the same Style instance counts as selected.
        v.setSelected(adapter.getSelectedStyle() == style);
        Glide.with(v.getContext()).load(StyleTransferFiles.getStyleFile(v.getContext(), transfer, style, false)).into(v.getContentView());
    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ThumbnailViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
