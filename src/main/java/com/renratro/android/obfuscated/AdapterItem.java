package com.renratro.android.obfuscated;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of a {@link MediaGridAdapter2}. The layout id doubles as the view type, so items that
 * share a layout share their view holders.
 */
public interface AdapterItem<VH extends RecyclerView.ViewHolder> {

    @LayoutRes
    int getLayoutId();

    /** The object shown by this row, or null for rows that show no data item (headers). */
    @Nullable
    Object getData();

    VH createViewHolder(View view, MediaGridAdapter2 adapter);

    /** adapter may be null when the row is shown outside a MediaGridAdapter2. */
    void bind(VH holder, int position, @Nullable MediaGridAdapter2 adapter);
}
