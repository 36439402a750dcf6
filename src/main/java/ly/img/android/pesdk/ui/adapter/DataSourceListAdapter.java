package ly.img.android.pesdk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * RecyclerView adapter for a list of items ({@link DataSourceItem}). Each item names its layout and view
 * holder class and binds itself; the adapter keeps one selected item, tells a listener about
 * clicks, and follows the edits of a DataSourceArrayList it shows. Call it on the main thread.
 */
public class DataSourceListAdapter extends RecyclerView.Adapter<DataSourceListAdapter.BaseViewHolder> {

  /**
   * Click listener.
   */
  public interface OnItemClickListener<T> {
    void onItemClick(T item);
  }

  /**
   * Base of the view holders. A holder class needs a public (View) constructor.
   */
  public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull View itemView) {
      super(itemView);
    }

    /**
     * Binds the item at this holder's position.
     */
    protected abstract void bindItem(@NonNull Object item);

    /**
     * Shows whether the bound item is the selected one.
     */
    public void setSelected(boolean selected) {
      itemView.setSelected(selected);
    }
  }

  /**
   * A view holder for items of type T. D is the type of the data a holder prepares for its item
   * besides the item itself; the holders so far prepare none (Void).
   */
  public abstract static class ItemViewHolder<T, D> extends BaseViewHolder {
    public ItemViewHolder(@NonNull View itemView) {
      super(itemView);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void bindItem(@NonNull Object item) {
      bindData((T) item);
    }

    protected abstract void bindData(@NonNull T data);
  }

  /**
   * A view holder for items of type T that name their holder class themselves (the colour
   * options, ImageOption.getViewHolderClass()).
   */
  public abstract static class DataSourceViewHolder<T, D> extends ItemViewHolder<T, D> {
    public DataSourceViewHolder(@NonNull View itemView) {
      super(itemView);
    }
  }

  /**
   * The flavors given to the items' getLayoutFor(flavor) for their layout; setVertical(true) picks the vertical one.
   */
  private static final String FLAVOR_OPTION_LIST = "FLAVOR_OPTION_LIST";
  private static final String FLAVOR_OPTION_LIST_VERTICAL = "FLAVOR_OPTION_LIST_VERTICAL";

  private static final class ViewType {
    final int layout;
    final Class<? extends BaseViewHolder> holderClass;

    ViewType(int layout, Class<? extends BaseViewHolder> holderClass) {
      this.layout = layout;
      this.holderClass = holderClass;
    }
  }

  private final ArrayList<ViewType> viewTypes = new ArrayList<>();
  private List<? extends DataSourceItem> data = Collections.emptyList();
  @Nullable
  private OnItemClickListener<Object> listener;
  @Nullable
  private DataSourceItem selected;
  private String flavor = FLAVOR_OPTION_LIST;

  private final DataSourceArrayList.Callback listObserver = new DataSourceArrayList.Callback() {
    @Override
    public void listInvalid(List<?> list) {
      notifyDataSetChanged();
    }

    @Override
    public void listItemAdded(List<?> list, int index) {
      notifyItemInserted(index);
    }

    @Override
    public void listItemsAdded(List<?> list, int startIndex, int endIndex) {
      notifyItemRangeInserted(startIndex, endIndex - startIndex);
    }

    @Override
    public void beforeListItemRemoved(List<?> list, int index) {
    }

    @Override
    public void beforeListItemsRemoved(List<?> list, int startIndex, int endIndex) {
    }

    @Override
    public void listItemRemoved(List<?> list, int index) {
      notifyItemRemoved(index);
    }

    @Override
    public void listItemChanged(List<?> list, int index) {
      notifyItemChanged(index);
    }

    @Override
    public void listItemsRemoved(List<?> list, int startIndex, int endIndex) {
      notifyItemRangeRemoved(startIndex, endIndex - startIndex);
    }
  };

  public DataSourceListAdapter() {
  }

  /**
   * Shows the given items (none for null).
   */
  public void setData(@Nullable List<? extends DataSourceItem> items) {
    if (data instanceof DataSourceArrayList) {
      ((DataSourceArrayList<?>) data).removeCallback(listObserver);
    }
    data = items != null ? items : Collections.emptyList();
    if (data instanceof DataSourceArrayList) {
      ((DataSourceArrayList<?>) data).addCallback(listObserver);
    }
    notifyDataSetChanged();
  }

  /**
   * Sets the click listener (none for null).
   */
  @SuppressWarnings("unchecked")
  public void setOnItemClickListener(@Nullable OnItemClickListener<?> listener) {
    this.listener = (OnItemClickListener<Object>) listener;
  }

  /**
   * Selects the item (none for null) without telling the listener.
   */
  public void setSelection(@Nullable DataSourceItem item) {
    setSelection(item, false);
  }

  /**
   * Selects the item (none for null) without telling the listener; with force the rows are
   * rebound even when the item is already the selected one.
   */
  public void setSelection(@Nullable DataSourceItem item, boolean force) {
    DataSourceItem old = selected;
    if (!force && Objects.equals(old, item)) {
      return;
    }
    selected = item;
    refreshItem(old);
    refreshItem(item);
  }

  /**
   * Selects the item at the index, as setSelection.
   */
  public void setSelectionIndex(int index) {
    setSelection(getItem(index));
  }

  /**
   * Acts as a click on the item: nothing for a disabled item, else the item is selected when it
   * stays selected after clicks (staysSelected()), and the listener is told.
   */
  public void performItemClick(@Nullable DataSourceItem item) {
    if (item == null || !item.isEnabled()) {
      return;
    }
    if (item.staysSelected()) {
      setSelection(item);
    }
    if (listener != null) {
      listener.onItemClick(item);
    }
  }

  /**
   * Acts as a click on the item at the index, as performItemClick.
   */
  public void performItemClickAt(int index) {
    performItemClick(getItem(index));
  }

  /**
   * Rebinds the item's row, after the item changed.
   */
  public void refreshItem(@Nullable DataSourceItem item) {
    int index = indexOf(item);
    if (index >= 0) {
      notifyItemChanged(index);
    }
  }

  /**
   * The item at the index, or null when the index is out of range.
   */
  @Nullable
  public DataSourceItem getItem(int index) {
    return index >= 0 && index < data.size() ? data.get(index) : null;
  }

  /**
   * The index of the item, or -1.
   */
  public int indexOf(@Nullable Object item) {
    return item != null ? data.indexOf(item) : -1;
  }

  /**
   * Whether the items are asked for their layout in the vertical list flavor.
   */
  public void setVertical(boolean vertical) {
    flavor = vertical ? FLAVOR_OPTION_LIST_VERTICAL : FLAVOR_OPTION_LIST;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  /**
   * One view type per pair of layout and holder class.
   */
  @Override
  public int getItemViewType(int position) {
    DataSourceItem item = data.get(position);
    int layout = item.getLayoutFor(flavor);
    Class<? extends BaseViewHolder> holderClass = item.getHolderClass();
    for (int i = 0; i < viewTypes.size(); i++) {
      ViewType viewType = viewTypes.get(i);
      if (viewType.layout == layout && viewType.holderClass == holderClass) {
        return i;
      }
    }
    viewTypes.add(new ViewType(layout, holderClass));
    return viewTypes.size() - 1;
  }

  @NonNull
  @Override
  public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    ViewType type = viewTypes.get(viewType);
    View view = LayoutInflater.from(parent.getContext()).inflate(type.layout, parent, false);
    BaseViewHolder holder;
    try {
      holder = type.holderClass.getConstructor(View.class).newInstance(view);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("View holder " + type.holderClass.getName() + " needs a public (View) constructor", e);
    }
    view.setOnClickListener(v -> {
      int position = holder.getBindingAdapterPosition();
      if (position != RecyclerView.NO_POSITION) {
        performItemClick(data.get(position));
      }
    });
    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
    DataSourceItem item = data.get(position);
    holder.bindItem(item);
    holder.setSelected(item.equals(selected));
  }
}
