/*
 * RecyclerView adapter that shows a list of MediaItemViewHolder entries as thumbnails. Each row
 * inflates a WatermarkImageView, and the shared click listener is attached when one was given.
 * Binding is delegated to the entry at that position, and a ThumbnailLoader limited to square
 * thumbSize images is exposed through getProcessor. setItems replaces the list and refreshes
 * everything; release shuts down the loader's executor.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;

import java.util.List;

/**
 * Adapter that shows thumbnail items in thumbnail view holders.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<MediaItemViewHolder.ViewHolder>
{
    public final ThumbnailLoader thumbnailLoader;

    public final WatermarkAnimator watermarkAnimator;

    public final LayoutInflater inflater;

    public final View.OnClickListener clickListener;

    /**
     * Stays null until setItems, and getItemCount reports 0 meanwhile, so onBindViewHolder is not
     * reached before items exist.
     */
    public List<MediaItemViewHolder> items = null;

    public ThumbnailAdapter(Context context, int thumbSize, View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;

        inflater = LayoutInflater.from(context);

        this.watermarkAnimator = new WatermarkAnimator();

        thumbnailLoader = new ThumbnailLoader(context);

        // Width and height both take thumbSize, so thumbnails are requested as squares.
        thumbnailLoader.setOverrideSize(thumbSize, thumbSize);

        // Stable ids stay off because the ids returned below follow positions, not item identity.
        setHasStableIds(false);
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // the position is used as the id; stable ids are off
        return position;
    }

    public void release()
    {
        // Call once the adapter is no longer shown; the loader's executor is shut down and the
        // loader is not restarted here.
        thumbnailLoader.shutdownExecutor();
    }

    public ThumbnailLoader getProcessor()
    {
        return thumbnailLoader;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaItemViewHolder.ViewHolder holder, int position)
    {
        // Each entry binds itself into the holder, with null passed as the third argument.
        items.get(position).bind(holder, position, null);
    }

    @NonNull
    @Override
    public MediaItemViewHolder.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The layout's root must be a WatermarkImageView, otherwise this cast throws
        // ClassCastException.
        WatermarkImageView thumbnailView = (WatermarkImageView) inflater.inflate(R.layout.sync_file_thumbnail_item, parent, false);
        MediaItemViewHolder.ViewHolder viewHolder = new MediaItemViewHolder.ViewHolder(thumbnailView);


        if (clickListener != null)
        {
            // Every holder shares one listener, so the clicked item has to be identified from the
            // view it receives.
            viewHolder.itemView.setOnClickListener(clickListener);
        }

        return viewHolder;
    }

    public void setItems(List<MediaItemViewHolder> items)
    {
        this.items = items;
        // notifyDataSetChanged redraws all rows, since no diff is computed between the old and new
        // lists.
        notifyDataSetChanged();
    }
}
