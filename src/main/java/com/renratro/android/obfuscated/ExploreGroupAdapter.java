/*
 * RecyclerView adapter that shows one row per group of an explore item. Each row has a header
 * title and its own horizontal MediaGridAdapter4 list of that group's media. The constructor sorts
 * the groups by their display title, and positions then index that sorted list. Tapping a row
 * passes the group to a detail activity through a static setter and starts it.
 * refreshInnerAdapters reaches into the rows that are currently attached to clear each inner
 * adapter's cache.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.activity.ExploreItemActivity;
import com.renratro.android.mediabackup.vault.activity.ExplorePeopleItemActivity;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.fullstory.FS;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ExploreGroupAdapter extends RecyclerView.Adapter<ExploreGroupAdapter.ExploreGroupViewHolder> {

    public final Activity activity;
    public final RecyclerView recyclerView;
    public final WatermarkAnimator impressionTracker;
    public final ExploreItem exploreItem;
    /**
     * Top margin in pixels for every row except the first, read once from the resources.
     */
    public final int itemMarginTop;

    public ExploreGroupAdapter(@NonNull Activity activity,
                               @NonNull RecyclerView recyclerView,
                               @NonNull ExploreItem exploreItem) {
        this.activity = activity;
        this.impressionTracker = new WatermarkAnimator();
        this.recyclerView = recyclerView;
        this.itemMarginTop = activity.getResources().getDimensionPixelSize(R.dimen.explore_top_item_margin);
        this.exploreItem = exploreItem;

        // Sorts the shared groups list in place, so the ExploreItem passed in is reordered too,
        // and the positions used below follow this order.
        Collections.sort(exploreItem.groups, this::compareItems);

        // Stable ids are switched on here, and getItemId returns the position as the id.
        setHasStableIds(true);
    }

    /**
     * Uses case-sensitive String.compareTo on the display titles, so uppercase letters sort before
     * lowercase ones.
     */
    public final int compareItems(ExploreItem item1, ExploreItem item2) {
        return getDisplayTitle(item1).compareTo(getDisplayTitle(item2));
    }

    /**
     * Persona titles come from PersonaUtils. Any other item has a space added after each comma and
     * then each pair of spaces collapsed to one, so "Paris,France" becomes "Paris, France", and
     * "Paris, France" goes to "Paris,  France" and back to "Paris, France".
     */
    private String getDisplayTitle(ExploreItem item) {
        return item instanceof Persona
                ? PersonaUtils.getDisplayName(activity, (Persona) item)
                : AppUtils.cleanNullParts(item.displayName)
                .replaceAll(",", ", ")
                .replaceAll(" {2}", " ");
    }

    @Override
    public int getItemCount() {
        return exploreItem.groups.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the rows the RecyclerView currently holds as children are visited; rows not attached
     * are not reached here.
     */
    public void refreshInnerAdapters() {
        int childCount = this.recyclerView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            RecyclerView.ViewHolder viewHolder = this.recyclerView.getChildViewHolder(this.recyclerView.getChildAt(i));
            if (viewHolder instanceof ExploreGroupViewHolder) {
                RecyclerView.Adapter adapter = ExploreGroupViewHolder.getInnerList((ExploreGroupViewHolder) viewHolder).getAdapter();
                // Throws if an attached row's inner list has no adapter; the cast then assumes it
                // is the MediaGridAdapter4 set in onBindViewHolder.
                Objects.requireNonNull(adapter);
                ((MediaGridAdapter4) adapter).clearCache();
            }
        }
    }

    /**
     * Clears the padding, installs a fresh vertical LinearLayoutManager and removes any recycler
     * listener from the outer list.
     */
    public void resetRecyclerView() {
        this.recyclerView.setPadding(0, 0, 0, 0);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        this.recyclerView.setRecyclerListener(null);
    }

    /**
     * Person groups open the people screen and take a Persona; every other group opens the general
     * item screen. In both cases the item is handed over through a static setter before the
     * activity starts.
     */
    public final void openItem(boolean isPersonGroup, ExploreItem item, View view) {
        Intent intent;
        if (isPersonGroup) {
            intent = new Intent(activity, ExplorePeopleItemActivity.class);
            ExplorePeopleItemActivity.setPersona((Persona) item);
        } else {
            intent = new Intent(activity, ExploreItemActivity.class);
            ExploreItemActivity.setExploreItem(item);
        }

        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", "ExploreListView");

        // Person groups use the same title as their row header; other groups get a title built
        // from the parent item's tag name and the group's raw display name.
        String title = isPersonGroup
                ? getDisplayTitle(item)
                : AppUtils.formatExploreTag(activity, exploreItem.tagName, item.displayName);

        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(@NonNull ExploreGroupViewHolder holder, int position) {
        // The position indexes the list that was sorted in the constructor.
        ExploreItem item = exploreItem.groups.get(position);
        boolean isPersonGroup = item instanceof Persona;
        String screenTitle = getDisplayTitle(item);

        TextView headerName = ExploreGroupViewHolder.getHeaderName(holder);
        headerName.setText(screenTitle);
        FS.mask(headerName);
        // Each bind makes a new inner adapter for this row, so nothing from the row's previous
        // group carries over.
        MediaGridAdapter4 adapter = new MediaGridAdapter4(this.activity, ExploreGroupViewHolder.getInnerList(holder));

        ExploreGroupViewHolder.getInnerList(holder).setAdapter(adapter);

        ViewGroup.MarginLayoutParams marginParams = new GridLayout.LayoutParams();
        // The first row gets no top margin; every later row gets itemMarginTop, for example 0 at
        // position 0 and itemMarginTop at position 1.
        marginParams.setMargins(0, position == 0 ? 0 : itemMarginTop, 0, 0);

        holder.itemView.setLayoutParams(marginParams);
        // The lambda keeps this bind's item, so a recycled row opens the group it was last bound
        // to.
        holder.itemView.setOnClickListener(view -> openItem(isPersonGroup, item, view));

        // The media files are ordered by creation date before the inner adapter receives them
        // along with the group.
        List<MediaFile> allFiles = item.getMediaFiles();
        MediaFileSyncHelper.sortByCreationDate(allFiles);
        adapter.setItems(allFiles, item);

        // The row's scale-bounce animation is keyed by its current adapter position.
        impressionTracker.animateScaleBounce(holder.itemView, holder.getAdapterPosition());
    }

    @NonNull
    @Override
    public ExploreGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false inflates with the parent's layout params but leaves attaching the view to
        // the RecyclerView.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.inner_gallery_horizontal_item, parent, false);
        return new ExploreGroupViewHolder(view);
    }

    /**
     * Keeps references to the row's header text and its horizontal inner list, looked up once when
     * the view is created.
     */
    public class ExploreGroupViewHolder extends RecyclerView.ViewHolder {
        public final TextView headerName;
        public final RecyclerView innerList;

        public ExploreGroupViewHolder(View itemView) {
            super(itemView);

            headerName = itemView.findViewById(R.id.horizontal_item_header_name);
            innerList = itemView.findViewById(R.id.horizontal_list);
        }

        public static RecyclerView getInnerList(ExploreGroupViewHolder holder) {
            return holder.innerList;
        }

        public static TextView getHeaderName(ExploreGroupViewHolder holder) {
            return holder.headerName;
        }
    }
}
