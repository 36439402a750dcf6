/*
 * Shows MediaFile items as one horizontally scrolling row of square thumbnails inside the
 * RecyclerView handed to the constructor, which also sets padding, cache size, animator and layout
 * manager. Binding sizes each cell, sets its watermark badges and tags it with its MediaFile. A
 * tap looks that item up by id in the current list and opens SyncItemSwipeViewerActivity at its
 * index. setItems swaps the list and the optional Persona, which decides the viewer's buttons.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;
import com.fullstory.FS;

import java.util.List;

/**
 * Adapter for displaying a grid of MediaFile thumbnails.
 *
 */
public class MediaGridAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder( @NonNull WatermarkImageView mediaItemView ) {
            super(mediaItemView);
            mediaItemView.getContentView().setScaleType( ImageView.ScaleType.CENTER_CROP );
            // All holders share the single listener built in the constructor; it finds the tapped
            // item through the view tag, not the holder position.
            mediaItemView.setOnClickListener( getItemClickListener( MediaGridAdapter4.this ));
        }
    }

    public class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MediaFile item = (MediaFile) ((WatermarkImageView)view).getTag();
            List<MediaFile> items = getItems( MediaGridAdapter4.this );
            // Walks the list until an id matches; for example, with ids 4, 7 and 9, a tap on 7
            // gives pos 1.
            int pos = 0;
            for (MediaFile mf : items)
            {
                if (mf.id == item.id) {
                    break;
                }
                pos++;
            }
            MediaGridAdapter4.launchViewer( MediaGridAdapter4.this, getItems( MediaGridAdapter4.this ), pos );
        }
    }

    public final RecyclerView recyclerView;

    public Persona persona;

    public final ThumbnailLoader thumbnailLoader;

    public List<MediaFile> items;

    /**
     * Side length in pixels of every cell, computed in configureLayout and applied to each cell's
     * width and height in bindItem.
     */
    public int itemSize;

    public Context context;

    public final View.OnClickListener itemClickListener;

    public int padding;


    public MediaGridAdapter4(@NonNull Context context,@NonNull RecyclerView recyclerView ) {
        this.context = context;
        this.recyclerView = recyclerView;

        padding = context.getResources().getDimensionPixelOffset(R.dimen.media_fragment_grid_padding);
        thumbnailLoader = new ThumbnailLoader(context);

        recyclerView.setPadding(padding, 0, padding, 0);
        // With a view cache size of zero, views scrolled off screen are not kept for direct reuse,
        // so returning items go back through onBindViewHolder.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setItemAnimator(new FastItemAnimator());

        // configureLayout has to run after padding and thumbnailLoader are assigned, because it
        // reads padding for the cell size and sets the loader's override size.
        configureLayout();

        itemClickListener = new ItemClickListener();
    }

    public static List getItems(MediaGridAdapter4 mediaGridAdapter2) {
        return mediaGridAdapter2.items;
    }

    public static View.OnClickListener getItemClickListener(MediaGridAdapter4 mediaGridAdapter2) {
        return mediaGridAdapter2.itemClickListener;
    }

    public static void launchViewer(MediaGridAdapter4  mediaGridAdapter2, List items, int pos) {
        mediaGridAdapter2.startViewer(items, pos);
    }

    /**
     * The list reaches the viewer through the activity's static mediaFileList field rather than
     * the Intent, so the activity shares this very list object; only the index and display flags
     * travel as extras.
     */
    private void startViewer(List<MediaFile> items, int itemPos) {
        Intent intent = new Intent( context, SyncItemSwipeViewerActivity.class );
        SyncItemSwipeViewerActivity.mediaFileList = items;
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", itemPos);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", true);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", false);
        // With a persona, download and edit are hidden and remove is shown, and the persona is
        // stored on the activity's static field. Without one, download and edit are shown and the
        // remove extra is not put.
        if ( persona != null ) {
            SyncItemSwipeViewerActivity.persona = persona;
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", false);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayRemoveItemButton", true);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", false);
        } else {
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", true);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", true);
        }
        context.startActivity( intent );
    }

    private void configureLayout() {
        Resources resources = context.getResources();

        //Set the span count based on portrait vs landscape
        int spanCount = resources.getInteger(DeviceUtils.isLandscape(context) ?
            R.integer.horizontal_scroll_columns_land : R.integer.horizontal_scroll_columns_port);

        int width = resources.getDisplayMetrics().widthPixels;
        // Fits spanCount cells and spanCount+1 gaps into the screen width using integer division.
        // For example, width 1080, spanCount 3 and padding 8 give (1080 - 32) / 3 = 349, and
        // thumbnails are requested at half that, 174 by 174.
        itemSize = (width - ((spanCount +  1) * padding)) / spanCount;

        int thumbnailWidth = (int)( itemSize * 0.5);
        thumbnailLoader.setOverrideSize(thumbnailWidth, thumbnailWidth);

        // The span count from resources only sizes the cells; the manager itself has one span and
        // scrolls horizontally, so all items sit in a single row.
        final LinearLayoutManager layoutManager = new GridLayoutManager(
            context,
            1,
            LinearLayoutManager.HORIZONTAL,
            false);

        recyclerView.setLayoutManager( layoutManager );
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public final void bindItem(ItemViewHolder holder, MediaFile item, final int position) {
        WatermarkImageView layoutView = (WatermarkImageView) holder.itemView;

        // Layout params are rebuilt on every bind, so recycled views pick up the current itemSize
        // and padding; the lower-right watermark is tagged with the item id.
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = lp.height = itemSize;
        lp.setMargins(padding, padding, padding, padding);
        layoutView.setLayoutParams(lp);
        layoutView.getLowerRightWatermarkImage().setTag(item.id);

        // Each badge has an else branch that clears it, because recycled views still carry the
        // previous item's badges.
        if (item.isRestricted()) {
            FS.Resources_setImageResource(layoutView.getWatermarkImage(), R.drawable.translucent_gray_clip_drawable);

        } else {
            layoutView.getWatermarkImage().setImageDrawable(null);
        }
        if (item.isForUpload()) {
            layoutView.setLowerRightWatermarkImage(R.drawable.ic_backup_waiting);
        } else {
            layoutView.clearLowerRightWatermark();
        }

        if (item.isVideo()) {
            layoutView.setLowerLeftWatermarkImage(R.drawable.ic_play_video);
            layoutView.setLowerLeftWatermarkText(AppUtils.formatDuration(item));
        } else {
            layoutView.setLowerLeftWatermarkImage(null);
            layoutView.setLowerLeftWatermarkText(null);
        }
        // The click listener reads this tag to find the tapped MediaFile, so it must be the item
        // just bound.
        layoutView.setTag(item);

        ImageView contentView = layoutView.getContentView();
        thumbnailLoader.load(item, contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder)holder, items.get(position), position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with the parent but without attaching gives the view the parent's layout
        // params and leaves attachment to RecyclerView; the layout's root must be a
        // WatermarkImageView, or the cast fails.
        WatermarkImageView layoutView =  (WatermarkImageView)inflater.inflate(R.layout.image_horizontal_item, parent, false);
        return new ItemViewHolder(layoutView);
    }

    public void clearCache() {
        thumbnailLoader.shutdownExecutor();
    }


    /**
     * Set the items to display to the specified list of MediaFile
     * <p>
     * Sets the item list to be displayed and notifies the adapter of the change.
     * @param items the list of MediaFile items to display.
     * @param selectedPersona An instance of persona if called from Personas or null
     */
    public void setItems( List<MediaFile> items, ExploreItem selectedPersona ) {
        // Any ExploreItem that is not a Persona, including null, clears the persona, which gives
        // the viewer the download-and-edit button set.
        persona = (selectedPersona instanceof Persona) ? (Persona) selectedPersona : null;
        this.items = items;
        notifyDataSetChanged();
    }

}
