package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;

/**
 * A one-row list of items (tools, options) that scrolls sideways, shown with a
 * {@link DataSourceListAdapter}; it can bring a given item into view.
 */
public class HorizontalListView extends RecyclerView {

    public HorizontalListView(@NonNull Context context) {
        this(context, null, 0);
    }

    public HorizontalListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * The index of the item in the shown adapter, or -1.
     */
    private int indexOf(@Nullable Object item) {
        Adapter<?> adapter = getAdapter();
        return adapter instanceof DataSourceListAdapter ? ((DataSourceListAdapter) adapter).indexOf(item) : -1;
    }

    /**
     * Jumps (without animation) to the item, placing its start offset pixels from the list's
     * start. An item not in the list does nothing.
     */
    public void scrollToItem(@Nullable Object item, int offset) {
        int index = indexOf(item);
        LayoutManager layoutManager = getLayoutManager();
        if (index >= 0 && layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(index, offset);
        }
    }

    /**
     * Scrolls smoothly until the item sits in the middle of the list. An item not in the list does
     * nothing.
     */
    public void scrollItemToCenter(@Nullable Object item) {
        smoothScrollToCenter(item);
    }

    public void smoothScrollToCenter(@Nullable Object item) {
        int index = indexOf(item);
        LayoutManager layoutManager = getLayoutManager();
        if (index < 0 || layoutManager == null) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Centres the item in the list instead of only making it visible.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(index);
        layoutManager.startSmoothScroll(scroller);
    }
}
