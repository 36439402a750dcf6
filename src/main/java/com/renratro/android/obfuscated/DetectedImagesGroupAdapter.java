/*
 * Group row whose header, select-all label, keep-all button and nested grid are driven by
 * OptimizeStorageGroupAdapter. createViewHolder sets up the nested RecyclerView once per holder,
 * and bind wires each position's data and handlers. Both methods cast the passed MediaGridAdapter2
 * to OptimizeStorageGroupAdapter, so any other adapter type throws ClassCastException. getData
 * returns null, so the row carries no data object of its own.
 */
package com.renratro.android.obfuscated;

import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.att.R;

public class DetectedImagesGroupAdapter implements AdapterItem<DetectedImagesGroupAdapter.GroupViewHolder>
{
    @Override
    public int getLayoutId()
    {
        return R.layout.detected_images_group;
    }

    @Nullable
    @Override
    public Object getData()
    {
        return null;
    }

    @Override
    public GroupViewHolder createViewHolder(View itemView, MediaGridAdapter2 generic)
    {
        OptimizeStorageGroupAdapter adapter = (OptimizeStorageGroupAdapter)generic;
        GroupViewHolder viewHolder = new GroupViewHolder(itemView);
        viewHolder.recyclerView.setClipToPadding(false);
        viewHolder.recyclerView.setClipChildren(false);
        // No off-screen item views are cached, so items scrolled back in are rebound from the
        // adapter.
        viewHolder.recyclerView.setItemViewCacheSize(0);
        FastItemAnimator animator = new FastItemAnimator();
        viewHolder.recyclerView.setItemAnimator(animator);
        viewHolder.recyclerView.setNestedScrollingEnabled(false);
        // The decoration below offsets each item by baseSpan on every side, so the negative top
        // padding cancels the first row's top offset. With baseSpan 8, the sides get 8 padding
        // plus 8 offset while the first row starts level with the top.
        viewHolder.recyclerView.setPadding(adapter.getBaseSpan(), -adapter.getBaseSpan(), adapter.getBaseSpan(), adapter.getBaseSpan());
        viewHolder.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                outRect.set(adapter.getBaseSpan(), adapter.getBaseSpan(), adapter.getBaseSpan(), adapter.getBaseSpan());
            }
        });
        return viewHolder;
    }

    @Override
    public void bind(GroupViewHolder viewHolder, int position, MediaGridAdapter2 generic)
    {
        OptimizeStorageGroupAdapter adapter = (OptimizeStorageGroupAdapter)generic;
        adapter.bindHeader(viewHolder.header, viewHolder.selectAllText, position);
        viewHolder.selectAllText.setTag(viewHolder);
        viewHolder.itemView.setTag(position);
        // Keep-all is disabled while selection mode is on, and both controls are tagged with the
        // holder so handlers can find their group.
        viewHolder.keepAllButton.setEnabled(!adapter.isSelectionMode());
        viewHolder.keepAllButton.setTag(viewHolder);
        viewHolder.keepAllLayout.setVisibility(adapter.hasHeader() ? View.VISIBLE : View.GONE);
        // A new item adapter and grid layout manager are installed on every bind, so a recycled
        // holder never keeps an earlier group's items or column count.
        viewHolder.recyclerView.setAdapter(adapter.createItemHolder(viewHolder, position));
        GridLayoutManager layoutManager = new GridLayoutManager(viewHolder.itemView.getContext(), adapter.getColumnCount());
        viewHolder.recyclerView.setLayoutManager(layoutManager);

        if (adapter.isSelectionMode())
        {
            WatermarkAnimator.fadeIn(viewHolder.selectAllText, 300);
        }
        else
        {
            WatermarkAnimator.fadeOut(viewHolder.selectAllText, 300);
        }

        // Listeners are set again on each bind so they capture this holder rather than one from an
        // earlier position.
        viewHolder.selectAllText.setOnClickListener(v -> adapter.onSelectAllClicked(viewHolder));
        viewHolder.keepAllButton.setOnClickListener(v -> adapter.onKeepAllClicked((Button)v));
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder
    {
        public TextView header;
        public TextView selectAllText;
        public RecyclerView recyclerView;
        public Button keepAllButton;

        public GroupViewHolder(View v)
        {
            super(v);
            header = v.findViewById(R.id.header_text);
            selectAllText = v.findViewById(R.id.select_all_deselect_all_text);
            recyclerView = v.findViewById(R.id.recycler_view);
            keepAllButton = v.findViewById(R.id.keep_all_button);
            keepAllLayout = v.findViewById(R.id.similar_images_keep_all_layout);
        }

        public View keepAllLayout;
    }
}
