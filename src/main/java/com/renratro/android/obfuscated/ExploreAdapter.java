/*
 * Feeds a horizontal RecyclerView with explore categories, starting from four placeholder
 * categories for location, holiday, videos and selfies, sorted by display name. setItems rebuilds
 * that list, swaps each result whose tag matches a placeholder into that placeholder's slot,
 * appends the others and sorts again. Binding either shows a placeholder icon over a colored
 * square or loads a media file thumbnail through ThumbnailLoader. It also tags the view with that
 * file so the recycle listener can cancel the load. The constructor installs this adapter on the
 * RecyclerView it receives, so one adapter serves exactly that view.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.fullstory.FS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExploreAdapter extends RecyclerView.Adapter<ExploreItemViewHolder> {

    public final Context context;
    public final WatermarkAnimator viewTracker;
    public final ThumbnailLoader thumbnailLoader;
    public final int sectionMargin;
    public final int itemMargin;

    /**
     * Maps each placeholder tag name to its drawable. Every addPlaceholderItems call writes the
     * same four keys again, so repeated calls overwrite entries rather than growing the map.
     */
    public final Map<String, Integer> placeholderIcons = new HashMap<>(3);

    /**
     * setItems assigns a new list here instead of clearing the old one, so an earlier reference to
     * this list stops matching what the adapter shows.
     */
    public List<ExploreItem> items;
    /**
     * Square edge in pixels, used both as the loader's override size and as the size of the
     * placeholder color square, so both kinds of row line up.
     */
    public final int thumbnailSize;

    public ExploreAdapter(@NonNull final Context context, @NonNull final RecyclerView recyclerView) {
        this.context = context;

        this.thumbnailLoader = new ThumbnailLoader(context);
        this.viewTracker = new WatermarkAnimator();

        this.thumbnailSize = context.getResources().getDimensionPixelOffset(R.dimen.explore_top_item_thumbnail_size);
        this.thumbnailLoader.setOverrideSize(this.thumbnailSize, this.thumbnailSize);

        this.sectionMargin = context.getResources().getDimensionPixelOffset(R.dimen.explore_top_item_margin);
        this.itemMargin = context.getResources().getDimensionPixelOffset(
                R.dimen.explore_top_item_thumbnail_horizontal_margin);

        // Placeholders are added before the adapter is attached, so the first layout already shows
        // the four category rows.
        this.items = new ArrayList<>(4);
        this.addPlaceholderItems();

        recyclerView.setItemAnimator(new FastItemAnimator());
        // Each recycled holder has its Glide request cleared and its pending thumbnail load
        // cancelled before the view is reused.
        recyclerView.setRecyclerListener(this::recycleViewHolder);
        // Stable ids stay off because getItemId returns positions, not item identity.
        setHasStableIds(false);
        // The strip runs left to right without reversal, so the left and right margins set in
        // onBindViewHolder are the gaps along it.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this);
    }

    /**
     * Clears the image through Glide, then cancels the ThumbnailLoader request for the MediaFile
     * stored in the view's tag, if the tag holds one.
     */
    private void recycleViewHolder(final RecyclerView.ViewHolder recycledHolder) {
        if (recycledHolder instanceof ExploreItemViewHolder) {
            final ExploreItemViewHolder holder = (ExploreItemViewHolder) recycledHolder;
            Glides.withContext(context).clear(holder.image);
            if (holder.itemView.getTag() != null && holder.itemView.getTag() instanceof MediaFile) {
                //cancel any thumbnail request for this view
                thumbnailLoader.cancelLoad((MediaFile) holder.itemView.getTag());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Only shuts down the thumbnail loader's executor. Items and Glide requests are left as they
     * are.
     */
    public void clearCache() {
        thumbnailLoader.shutdownExecutor();
    }

    /**
     * Adds placeholder items for the location, holiday, video and selfie categories.
     */
    public final void addPlaceholderItems() {
        //location based "explore"
        final ExploreItem locations = new ExploreItem();
        locations.tagName = context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_location);
        locations.displayName = context.getString(com.renratro.android.mediabackup.vault.R.string.explore_display_name_location);
        locations.isPlaceHolder = true;
        items.add(locations);

        //date based "explore"
        final ExploreItem holidays = new ExploreItem();
        holidays.tagName = context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_holiday);
        holidays.displayName = context.getString(com.renratro.android.mediabackup.vault.R.string.explore_display_name_holidays);
        items.add(holidays);
        holidays.isPlaceHolder = true;

        //videos
        final ExploreItem videos = new ExploreItem();
        videos.tagName = context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_videos);
        videos.displayName = context.getString(com.renratro.android.mediabackup.vault.R.string.explore_display_name_videos);
        videos.isPlaceHolder = true;
        items.add(videos);

        //selfies
        final ExploreItem selfies = new ExploreItem();
        selfies.tagName = context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_selfies);
        selfies.displayName = context.getString(com.renratro.android.mediabackup.vault.R.string.explore_display_name_selfies);
        selfies.isPlaceHolder = true;
        items.add(selfies);
        // Sorts by lowercase display name, so rows appear in alphabetical order of the localized
        // names, not in the order they were added. For example, Holidays comes before Videos.
        Collections.sort(items, (obj1, obj2) -> compareDisplayNames(obj1, obj2));

        //map each placeholder tag to its icon
        placeholderIcons.put(locations.tagName, R.drawable.ic_explore_locations);
        placeholderIcons.put(holidays.tagName, R.drawable.ic_explore_holidays);
        placeholderIcons.put(videos.tagName, R.drawable.ic_explore_videos);
        placeholderIcons.put(selfies.tagName, R.drawable.ic_explore_selfies);
    }

    /**
     * Called from the delayed click listener set during binding. It passes null as the third
     * argument to AppUtils.startExploreItem.
     */
    public final void openItem(final ExploreItem exploreItem) {
        AppUtils.startExploreItem(context, exploreItem, null);
    }

    @Override
    public void onBindViewHolder(@NonNull final ExploreItemViewHolder holder, final int position) {
        // A position outside the current list is skipped, leaving the holder with whatever it
        // showed before.
        if (position >= items.size()) {
            return;
        }

        final ExploreItem exploreItem = items.get(position);
        holder.title.setText(exploreItem.displayName);

        // With sectionMargin 8 and itemMargin 4, the first row gets a left margin of 16 and a
        // right margin of 4, and the last row gets 4 and 16. A list with a single row gets 16 on
        // both sides.
        final ViewGroup.MarginLayoutParams params = new GridLayout.LayoutParams();
        //extra margin at the ends of the scrollable area
        params.setMargins(position == 0 ? sectionMargin * 2 : itemMargin, 0,
                position == getItemCount() - 1 ? sectionMargin * 2 : itemMargin, 0);
        holder.itemView.setLayoutParams(params);

        // Each bind replaces the listener, so a click always opens the item most recently bound to
        // this view.
        ExploreItem.setDelayedOnclickListener(holder.itemView, () -> openItem(exploreItem));

        // A placeholder row shows its category icon looked up by tag name, and fills the main
        // image with a solid color resource instead of loading a file.
        if (exploreItem.isPlaceHolder) {
            holder.placeHolderImage.setVisibility(View.VISIBLE);
            FS.Resources_setImageResource(holder.placeHolderImage, placeholderIcons.get(exploreItem.tagName));

            // The explicit size makes the color fill the same square as real thumbnails, which the
            // loader scales to thumbnailSize.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(thumbnailSize, thumbnailSize);

            holder.image.setLayoutParams(layoutParams);
            FS.Resources_setImageResource(holder.image, R.color.explore_top_section_placeholder_background);

        } else {
            //ensure place holder is not showing
            holder.placeHolderImage.setVisibility(View.GONE);

            // Gathers the files of every sub-group when there are any, and otherwise the item's
            // own files. If the item has neither, the list stays empty, no load starts, and the
            // view keeps its previous tag.
            final List<MediaFile> thumbnailFiles = new ArrayList<>();
            if (exploreItem.hasSubItems()) {
                for (final ExploreItem subItem : exploreItem.groups) {
                    thumbnailFiles.addAll(subItem.getMediaFiles());
                }
            } else if (exploreItem.hasFileIds()) {
                thumbnailFiles.addAll(exploreItem.getMediaFiles());
            }

            //use the first file after sorting by creation date
            if (!thumbnailFiles.isEmpty()) {
                MediaFileSyncHelper.sortByCreationDate(thumbnailFiles);
                final MediaFile mediaFile = thumbnailFiles.get(0);
                // The same file is stored as the view tag right after, so recycleViewHolder
                // cancels exactly this request.
                thumbnailLoader.load(mediaFile, holder.image);
                holder.itemView.setTag(mediaFile);
            }
        }

        // Every bind, placeholder or not, ends by passing the item view and its current adapter
        // position to the animator.
        viewTracker.animateScaleBounce(holder.itemView, holder.getAdapterPosition());
    }

    @NonNull
    @Override
    public ExploreItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // The item is inflated against the parent for layout params but not attached to it, since
        // RecyclerView attaches item views itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.explore_item, parent, false);
        final ExploreItemViewHolder exploreItemViewHolder = new ExploreItemViewHolder(view);
        // Explore rows never show a subtitle, so it is hidden once when the holder is created
        // rather than on each bind.
        exploreItemViewHolder.hideSubtitle();
        return exploreItemViewHolder;
    }

    /**
     * Compares the lowercase displayName values in the default locale, ascending. setItems sorts
     * with this comparator, and a null displayName on either item throws NullPointerException.
     */
    public static int compareDisplayNamesAscending(final ExploreItem obj1, final ExploreItem obj2) {
        return obj1.displayName.toLowerCase().compareTo(obj2.displayName.toLowerCase());
    }

    /**
     * Gives the same result as compareDisplayNamesAscending and is used for the placeholder sort
     * in addPlaceholderItems.
     */
    public static int compareDisplayNames(final ExploreItem obj1, final ExploreItem obj2) {
        return obj1.displayName.toLowerCase().compareTo(obj2.displayName.toLowerCase());
    }

    /**
     * Replaces the first entry whose tagName equals the given item's and stops. If no entry
     * matches, the item is not added at all. For example, a location result takes the index the
     * location placeholder held after sorting.
     */
    public final void replacePlaceholder(final ExploreItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.tagName.equals(items.get(i).tagName)) {
                //found the same topic, so replace placeholder with discovered topic
                items.set(i, item);
                return;
            }
        }
    }

    /**
     * Replaces the displayed items, keeping placeholders for categories without results.
     *
     * @param exploredItems populated list of explorable items
     */
    public void setItems(@NonNull final List<ExploreItem> exploredItems) {
        //we are doing a full reset so clear placeholders and repopulate
        this.items = new ArrayList<>(exploredItems.size());
        // The placeholders are restored first, so every category slot exists before results are
        // matched against it.
        this.addPlaceholderItems();

        for (int i = 0; i < exploredItems.size(); i++) {
            final ExploreItem item = exploredItems.get(i);
            // An item with neither sub-groups nor media files is skipped, so its category keeps
            // showing its placeholder.
            if (!item.hasSubItems() && !item.hasMediaFiles()) {
                continue;
            }

            //check for placeholder items to replace, otherwise append new items
            if (context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_location).equals(item.tagName)) {
                // Each of the four placeholder tags is read fresh from string resources and
                // compared by equals. A matching result therefore replaces its placeholder in
                // place instead of adding a second row for the same category.
                replacePlaceholder(item);
            } else if (context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_holiday).equals(item.tagName)) {
                replacePlaceholder(item);
            } else if (context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_videos).equals(item.tagName)) {
                replacePlaceholder(item);
            } else if (context.getString(com.renratro.android.mediabackup.vault.R.string.explore_tag_selfies).equals(item.tagName)) {
                replacePlaceholder(item);
            } else {
                // Any other tag is appended. Two results with the same tag both stay in the list.
                this.items.add(item);
            }
        }

        // A second sort is needed because appended items and replacement items can have display
        // names that differ from the placeholders'. For example, a replacement location item named
        // Paris moves to its own alphabetical slot.
        Collections.sort(items, (obj1, obj2) -> compareDisplayNamesAscending(obj1, obj2));

        // A full refresh: no per-item insertions or changes are reported.
        notifyDataSetChanged();
    }
}
