/*
 * Gives a RecyclerView a vertical LinearLayoutManager, so its items stack in one column.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;

/**
 * A one-column list of items (the font previews) that scrolls up and down, shown with a
 * {@link DataSourceListAdapter}.
 */
public class VerticalListView extends RecyclerView {

    /**
     * Each shorter constructor passes to the three-argument one, so the layout manager is set
     * however the view is built.
     */
    public VerticalListView(@NonNull Context context) {
        this(context, null, 0);
    }

    public VerticalListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // False keeps the first item at the top; a RecyclerView without a layout manager lays out
        // no items.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
}
