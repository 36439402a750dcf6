/*
 * Shows a list of search results as plain TextViews, with an optional bold title row at position 0
 * when hasHeader holds. Positions map to items by subtracting one when the title row is present;
 * getItemCount, getItemViewType, getItem and onBindViewHolder all rely on that same offset. Each
 * setter that changes what is shown calls notifyDataSetChanged so the list rebinds.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.SearchTag;

import java.util.ArrayList;
import java.util.List;

/**
 * List of search tags (albums, tags and people matching a search), optionally below a title row.
 * Each tag row carries its item as the view tag, so the click listener can read it.
 */
public class SearchTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types for the title row and for every tag row; the title row only ever appears at
     * position 0.
     */
    public static final int TYPE_HEADER = -1;
    public static final int TYPE_TAG = -3;

    public final Context context;
    public final RecyclerView.LayoutManager layoutManager;
    /**
     * Never null: both the constructor and setItems turn null into an empty list. A non-null list
     * is kept as given, so later changes to it show only after a notify.
     */
    public List<ExploreItem> items;
    public String title;
    public boolean headerVisible;
    /** Rows take the full width of the list instead of wrapping their text. */
    public boolean expandable;
    /** Rows show the number of photos of each tag. */
    public boolean showCounts;
    /**
     * One listener shared by every tag row; setting it does not rebind, so rows bound earlier keep
     * the listener they had until they are bound again.
     */
    public View.OnClickListener clickListener;

    public SearchTagAdapter(Context context, @Nullable List<ExploreItem> items, @Nullable String title,
                            RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
        this.title = title;
        this.layoutManager = layoutManager;
    }

    /** Shows this adapter, with its own layout manager, in the given list. */
    public void attachTo(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this);
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
        notifyDataSetChanged();
    }

    /**
     * Width is decided only when a holder is created and the view type stays the same, so holders
     * already made may keep their old width after this call.
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyDataSetChanged();
    }

    public void setItems(@Nullable List<ExploreItem> items, boolean showCounts) {
        this.items = items == null ? new ArrayList<>() : items;
        this.showCounts = showCounts;
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public final boolean hasHeader() {
        // All three must hold: setHeaderVisible(true) with a title of "" still gives no title row,
        // and the count stays items.size().
        return headerVisible && title != null && !title.isEmpty();
    }

    /** The tag shown at the given position, or null for the title row. */
    @Nullable
    public ExploreItem getItem(int position) {
        // With a title row, position 3 gives index 2 and position 0 gives -1, which falls outside
        // the list and returns null.
        int index = hasHeader() ? position - 1 : position;
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasHeader() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader() && position == 0 ? TYPE_HEADER : TYPE_TAG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        // Converts 12 dp to pixels for the current screen: at density 2.0 this is 24 px on the
        // sides and 12 px above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        // The title row is always as wide as the list; tag rows are full width only when
        // expandable.
        boolean fullWidth = expandable || viewType == TYPE_HEADER;
        textView.setLayoutParams(new RecyclerView.LayoutParams(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_HEADER) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the TextView.
        return new RecyclerView.ViewHolder(textView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        if (getItemViewType(position) == TYPE_HEADER) {
            textView.setText(title);
            return;
        }
        // Not null here, because every non-title position lies inside the items list.
        ExploreItem item = getItem(position);
        String text = item.displayName;
        if (showCounts && item instanceof SearchTag) {
            // A tag named "Beach" with a total of 42 shows as "Beach (42)"; items that are not
            // SearchTag show only their name.
            text += " (" + ((SearchTag) item).total + ")";
        }
        textView.setText(text);
        // The click listener reads the item back from the clicked view through getTag.
        textView.setTag(item);
        textView.setOnClickListener(clickListener);
    }
}
