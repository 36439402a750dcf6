/*
 * Shows ExploreItem groups as a grid of thumbnail cards, or as one full-width placeholder row when
 * the list is empty. The constructor attaches the adapter, an item animator, a spacing decoration
 * and a recycle listener to the given RecyclerView, while updateLayout supplies the
 * GridLayoutManager and the card width. updateGroups merges a new set of groups into the sorted
 * items list with per-row change, insert and remove notifications, and falls back to updateLayout
 * when the list turns from empty to non-empty or back. Binding loads the first file of each group
 * through ThumbnailLoader, and recycling cancels that load.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.fullstory.FS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ExploreAdapter2<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public final Logger logger = LoggerFactory.getLogger(ExploreAdapter2.class);

    // =============================================================================================
    // Fields
    // =============================================================================================

    public final Activity activity;
    /**
     * Started on each bound card that has a thumbnail file.
     */
    public final WatermarkAnimator viewTracker;
    /**
     * Kept sorted by lowercased tag; while empty, the placeholder row is shown instead.
     */
    public final List<ExploreItem> items = new ArrayList<>();
    public final RecyclerView recyclerView;
    public final ThumbnailLoader thumbnailLoader;
    /**
     * Card width in pixels; stays 0 until updateLayout computes it from the screen width.
     */
    public int itemWidth;
    /**
     * Pixel spacing used for card margins, the decoration's right offset and the list padding.
     */
    public int gridPadding;

    // =============================================================================================
    // Public Constructor
    // =============================================================================================

    public ExploreAdapter2(@NonNull Activity activity, @NonNull RecyclerView recyclerView) {
        this.activity = activity;
        this.viewTracker = new WatermarkAnimator();
        this.gridPadding = activity.getResources().getDimensionPixelSize(R.dimen.explore_bottom_grid_padding);

        this.thumbnailLoader = new ThumbnailLoader(this.activity);

        this.recyclerView = recyclerView;

        // No layout manager is installed here; updateLayout must run before rows can be laid out
        // and before itemWidth is set.
        recyclerView.setItemAnimator(new FastItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        // Recycled holders release their image and pending thumbnail load through
        // releaseThumbnail.
        recyclerView.setRecyclerListener(this::releaseThumbnail);
        recyclerView.setAdapter(this);
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder layout can be shown.
        return items.isEmpty() ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored: while the list is empty every row, in practice only row 0, gets
        // type 2, the placeholder type handled in onCreateViewHolder.
        return isEmpty() ? 2 : super.getItemViewType(position);
    }

    /**
     * updateLayout proceeds only when the attached adapter reports this same value.
     */
    public int getAdapterType() {
        return 1;
    }

    @LayoutRes
    public int getEmptyLayoutRes() {
        return R.layout.explore_empty_device_folder;
    }

    public final String getTagKey(ExploreItem item) {
        // Lowercased tag serves as both identity and sort key, so tags that differ only in case
        // count as the same group.
        return item.tagName.toLowerCase();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The placeholder is stretched to fill the grid instead of taking the computed card width.
        if (holder instanceof ExploreAdapter2.EmptyViewHolder) {
            final GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            params.height = GridLayoutManager.LayoutParams.MATCH_PARENT;
            params.width = GridLayoutManager.LayoutParams.MATCH_PARENT;
            params.setMargins(gridPadding, 0, 0, gridPadding);
            holder.itemView.setLayoutParams(params);

            return;
        }

        if (position >= items.size()) {
            return;
        }

        final ExploreItemViewHolder holder1 = (ExploreItemViewHolder) holder;
        final GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();
        gridParams.width = itemWidth;
        gridParams.setMargins(gridPadding, 0, gridPadding, gridPadding);
        holder1.itemView.setLayoutParams(gridParams);

        final ExploreItem item = items.get(position);
        ExploreItem.setDelayedOnclickListener(holder1.itemView, () -> openItem(item));

        final List<MediaFile> files = item.getMediaFiles();
        int count = files.size();

        // Counts above one use number_items; zero and one both use number_item.
        holder1.subtitle.setText(activity.getString(count > 1 ? com.renratro.android.mediabackup.vault.R.string.number_items : com.renratro.android.mediabackup.vault.R.string.number_item, count));
        holder1.title.setText(item.displayName);
        FS.mask(holder1.title);

        if (!files.isEmpty()) {
            // The first file after sorting by creation date is the one shown as the thumbnail.
            MediaFileSyncHelper.sortByCreationDate(files);
            final MediaFile file = files.get(0);

            thumbnailLoader.load(file, holder1.image);

            // The file is stored as the view tag so releaseThumbnail can cancel its load on
            // recycle.
            holder1.itemView.setTag(file);
            viewTracker.animateScaleBounce(holder1.itemView, holder1.getAdapterPosition());
        } else {
            // Groups without files get a grey background instead of a thumbnail.
            holder1.image.setBackgroundColor(activity.getColor(R.color.light_gray_background_color));
        }
    }

    @Override
    @NonNull
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns 2 only while the list is empty.
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(getEmptyLayoutRes(), parent, false);
            return (VH) new EmptyViewHolder(v);
        }

        final View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_item, parent, false);
        final ExploreItemViewHolder holder = new ExploreItemViewHolder(parentView);
        holder.alignTextToStart();
        return (VH) holder;
    }

    public final void releaseThumbnail(RecyclerView.ViewHolder holder) {
        if (holder instanceof ExploreItemViewHolder) {
            ExploreItemViewHolder thumbHolder = (ExploreItemViewHolder) holder;
            ImageView imgView = thumbHolder.image;
            // Image clearing is skipped for a destroyed activity; the pending thumbnail load is
            // still cancelled below.
            if (!activity.isDestroyed()) {
                Glides.withActivity(activity).clear(imgView);
            }
            MediaFile file = (MediaFile) thumbHolder.itemView.getTag();

            // Holders never bound to a file carry no tag, so nothing is cancelled for them.
            if (file != null && file.path != null) {
                thumbnailLoader.cancelLoad(file);
            }
        }
    }

    public final void openItem(ExploreItem item) {
        AppUtils.startExploreItem(activity, item, null);
    }

    public final int compareItems(ExploreItem i1, ExploreItem i2) {
        final String s1 = getTagKey(i1);
        final String s2 = getTagKey(i2);
        // Ordering is by lowercased tag, so letter case does not change a row's position.
        return s1.compareTo(s2);
    }

    public void updateGroups(@NonNull ExploreItem container) {
        // With null groups the method returns before the removal pass, so existing rows stay as
        // they are.
        if (container.groups == null) {
            return;
        }

        nextNewGroup:
        for (int x = 0; x < container.groups.size(); x++) {
            final ExploreItem newGroup = container.groups.get(x).createCopy();
            // Groups with no files are skipped here, and the removal pass below treats them as
            // absent.
            if (newGroup.getMediaFileCount() == 0) {
                continue;
            }

            for (int y = 0; y < items.size(); y++) {
                final ExploreItem oldGroup = items.get(y);

                // this is the old entry of the new group - check if it has changed
                if (getTagKey(newGroup).equals(getTagKey(oldGroup))) {
                    // Only a changed file count triggers replacement; a group with the same count
                    // keeps the old object even if its files differ. With duplicate tags in the
                    // container, a later entry matches the row the earlier one created.
                    if (newGroup.getMediaFileCount() != oldGroup.getMediaFileCount()) {
                        // in-place update
                        items.set(y, newGroup);
                        notifyItemChanged(y);
                    }
                    continue nextNewGroup;
                }
            }

            // oops, the new group is also new in the list
            items.add(newGroup);
            if (items.size() == 1) {
                // first item ever added, so we need a layout update and don't bother to sort
                updateLayout();
            } else {
                // Sorting after each add keeps the list ordered; the new row's sorted index is
                // then found by tag for notifyItemInserted.
                Collections.sort(items, this::compareItems);
                for (int z = 0; z < items.size(); z++) {
                    if (getTagKey(newGroup).equals(getTagKey(items.get(z)))) {
                        notifyItemInserted(z);
                        break;
                    }
                }
            }
        }

        int index = 0;
        // index follows the current row's position after earlier removals, so it grows only for
        // kept rows and notifyItemRemoved gets the post-removal position. Example: rows A, B, C
        // with B and C gone: B is removed at index 1, then C, which has moved to index 1, is
        // removed there too.
        for (Iterator<ExploreItem> oldIterator = items.iterator(); oldIterator.hasNext(); ) {
            ExploreItem oldGroup = oldIterator.next();
            boolean stillPresent = false;
            // Presence is checked against the container groups that still have files, the same
            // ones the first loop keeps.
            for (int x = 0; x < container.groups.size(); x++) {
                ExploreItem newGroup = container.groups.get(x);
                if (newGroup.getMediaFileCount() > 0 && getTagKey(oldGroup).equals(getTagKey(newGroup))) {
                    // New group has the old group - so its still in the list.
                    stillPresent = true;
                    break;
                }
            }
            if (stillPresent) {
                index++;
            } else {
                // no match found for this old group - remove it from the list
                oldIterator.remove();
                if (items.isEmpty()) {
                    // the last row is gone, so the placeholder takes its place
                    updateLayout();
                } else {
                    notifyItemRemoved(index);
                }
            }
        }
    }

    /**
     * Updates the adapter methods to properly reflect a change between orientation
     */
    public void updateLayout() {
        // Another attached adapter with a different type stops the relayout; a null adapter does
        // not.
        ExploreAdapter2 adapter = (ExploreAdapter2) recyclerView.getAdapter();
        if (adapter != null && adapter.getAdapterType() != getAdapterType()) {
            return;
        }

        final Resources resources = activity.getResources();
        final int columns = resources.getInteger(DeviceUtils.isLandscape(activity) ?
            R.integer.explore_home_columns_land :
            R.integer.explore_home_columns_port);
        // Screen width minus columns+1 gaps, split evenly and truncated: 1080 px, 3 columns and 12
        // px padding give (1080 - 48) / 3 = 344.
        this.itemWidth = (resources.getDisplayMetrics().widthPixels - ((columns + 1) * gridPadding)) / columns;
        // Thumbnails are requested square, at the card width.
        thumbnailLoader.setOverrideSize(itemWidth, itemWidth);

        recyclerView.setPadding(0, recyclerView.getPaddingTop(), isEmpty() ? -gridPadding : gridPadding, 0);

        // A new GridLayoutManager is created on every call, so the column count follows the
        // current orientation.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, columns));

        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // While empty, the placeholder spans all columns; otherwise each card takes one
                // column.
                return isEmpty() ? columns : 1;
            }
        });

        if (getItemCount() > 0) {
            // A full refresh applies the new widths and spans to rows that are already bound.
            notifyDataSetChanged();
        }
    }

    public void releaseResources() {
        // Shuts down the executor of the ThumbnailLoader created in the constructor.
        thumbnailLoader.shutdownExecutor();
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Every child, the placeholder included, gets gridPadding on its right.
            outRect.right = gridPadding;
        }
    }
}
