package ly.img.android.pesdk.ui.utils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * The items of a source list that pass a filter, in the source's order. It follows the edits of
 * a DataSourceArrayList source, and setting the filter again re-checks every item (for a filter
 * whose answer changed). A list adapter shows it like any DataSourceArrayList.
 */
public class FilteredDataSourceIdItemList<T extends AbstractIdItem> extends DataSourceIdItemList<T> {

  /**
   * Decides whether an item is in the list.
   */
  public interface Filter<T> {
    boolean isVisible(T item);
  }

  @Nullable
  private List<T> source;
  @Nullable
  private Filter<? super T> filter;

  private final DataSourceArrayList.Callback sourceObserver = new DataSourceArrayList.Callback() {
    @Override
    public void listInvalid(List<?> list) {
      refilter();
    }

    @Override
    public void listItemAdded(List<?> list, int index) {
      refilter();
    }

    @Override
    public void listItemsAdded(List<?> list, int startIndex, int endIndex) {
      refilter();
    }

    @Override
    public void beforeListItemRemoved(List<?> list, int index) {
    }

    @Override
    public void beforeListItemsRemoved(List<?> list, int startIndex, int endIndex) {
    }

    @Override
    public void listItemRemoved(List<?> list, int index) {
      refilter();
    }

    @Override
    public void listItemChanged(List<?> list, int index) {
      refilter();
    }

    @Override
    public void listItemsRemoved(List<?> list, int startIndex, int endIndex) {
      refilter();
    }
  };

  public FilteredDataSourceIdItemList() {
    super();
  }

  /**
   * The list the items are taken from (none for null).
   */
  public void setSource(@Nullable List<T> source) {
    if (this.source instanceof DataSourceArrayList) {
      ((DataSourceArrayList<?>) this.source).removeCallback(sourceObserver);
    }
    this.source = source;
    if (source instanceof DataSourceArrayList) {
      ((DataSourceArrayList<?>) source).addCallback(sourceObserver);
    }
    refilter();
  }

  /**
   * The filter (null lets every item pass); the items are checked again.
   */
  public void setFilter(@Nullable Filter<? super T> filter) {
    this.filter = filter;
    refilter();
  }

  private void refilter() {
    ArrayList<T> visible = new ArrayList<>();
    if (source != null) {
      for (T item : source) {
        if (filter == null || filter.isVisible(item)) {
          visible.add(item);
        }
      }
    }
    clear();
    addAll(visible);
  }
}
