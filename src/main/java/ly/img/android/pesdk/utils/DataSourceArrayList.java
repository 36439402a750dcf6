/*
 * Keeps an ArrayList's element storage while reporting each change to callbacks registered through
 * addCallback. Single-item edits and range removals give exact indices, and removals are reported
 * both before and after the item leaves. Bulk edits whose positions are not tracked (removeAll,
 * retainAll, removeIf, replaceAll, sort, set(List)) send one listInvalid instead. Every
 * notification iterates a snapshot of the weak callback set taken by callbacks().
 */
package ly.img.android.pesdk.utils;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * An ArrayList that tells its callbacks about every change, so a list adapter showing it can
 * follow the edits. Callbacks are held weakly: a panel that registers itself and goes away is not
 * kept alive by the list. Callbacks are neither parcelled nor cloned.
 */
public class DataSourceArrayList<T> extends ArrayList<T> {

  /**
   * Change callback. Ranges are given as start index and exclusive end index.
   */
  public interface Callback {
    void listInvalid(List<?> list);

    void listItemAdded(List<?> list, int index);

    void listItemsAdded(List<?> list, int startIndex, int endIndex);

    void beforeListItemRemoved(List<?> list, int index);

    void beforeListItemsRemoved(List<?> list, int startIndex, int endIndex);

    void listItemRemoved(List<?> list, int index);

    void listItemChanged(List<?> list, int index);

    void listItemsRemoved(List<?> list, int startIndex, int endIndex);
  }

  /**
   * Stays null until the first addCallback, so lists without listeners allocate no set.
   */
  private transient Set<Callback> callbacks;

  public DataSourceArrayList() {
    super();
  }

  public DataSourceArrayList(@NonNull Collection<? extends T> items) {
    super(items);
  }

  /**
   * Reads a list written with Parcel.writeList.
   */
  @NonNull
  public static <T> DataSourceArrayList<T> createTypedDataSourceArrayList(Parcel parcel, ClassLoader classLoader) {
    DataSourceArrayList<T> list = new DataSourceArrayList<>();
    // The list is new and has no callbacks yet, so no callback hears the items being read in.
    parcel.readList(list, classLoader);
    return list;
  }

  /**
   * Same as createTypedDataSourceArrayList.
   */
  @NonNull
  public static <T> DataSourceArrayList<T> fromParcel(Parcel parcel, ClassLoader classLoader) {
    return createTypedDataSourceArrayList(parcel, classLoader);
  }

  public void addCallback(Callback callback) {
    if (callbacks == null) {
      // Membership goes by equals and hashCode, so adding the same callback twice keeps one entry.
      callbacks = Collections.newSetFromMap(new WeakHashMap<>());
    }
    callbacks.add(callback);
  }

  public void removeCallback(Callback callback) {
    if (callbacks != null) {
      callbacks.remove(callback);
    }
  }

  /**
   * A copy, so a callback may add or remove callbacks while it is told.
   */
  private List<Callback> callbacks() {
    // The copy holds strong references only for the loop, and callbacks collected earlier are
    // already gone from it.
    return callbacks == null || callbacks.isEmpty()
        ? Collections.emptyList()
        : new ArrayList<>(callbacks);
  }

  @Override
  public boolean add(T item) {
    boolean added = super.add(item);
    // The index is taken after the add: a list of 3 that gains an item reports index 3.
    int index = size() - 1;
    for (Callback callback : callbacks()) {
      callback.listItemAdded(this, index);
    }
    return added;
  }

  @Override
  public void add(int index, T item) {
    super.add(index, item);
    for (Callback callback : callbacks()) {
      callback.listItemAdded(this, index);
    }
  }

  @Override
  public boolean addAll(@NonNull Collection<? extends T> items) {
    // Routing through the indexed form reports appends as a range: size 2 plus 3 items gives
    // listItemsAdded(2, 5).
    return addAll(size(), items);
  }

  @Override
  public boolean addAll(int index, @NonNull Collection<? extends T> items) {
    boolean changed = super.addAll(index, items);
    // Adding an empty collection leaves the list unchanged, so nothing is reported.
    if (changed) {
      for (Callback callback : callbacks()) {
        callback.listItemsAdded(this, index, index + items.size());
      }
    }
    return changed;
  }

  @Override
  public T set(int index, T item) {
    T old = super.set(index, item);
    for (Callback callback : callbacks()) {
      callback.listItemChanged(this, index);
    }
    return old;
  }

  @Override
  public T remove(int index) {
    // Before-callbacks run while the item is still in place, so they can still read it at this
    // index.
    for (Callback callback : callbacks()) {
      callback.beforeListItemRemoved(this, index);
    }
    T removed = super.remove(index);
    for (Callback callback : callbacks()) {
      callback.listItemRemoved(this, index);
    }
    return removed;
  }

  @Override
  public boolean remove(Object item) {
    int index = indexOf(item);
    if (index < 0) {
      return false;
    }
    // Only the first equal item is removed, and it goes through remove(int) so callbacks get the
    // same before/after pair.
    remove(index);
    return true;
  }

  @Override
  protected void removeRange(int fromIndex, int toIndex) {
    for (Callback callback : callbacks()) {
      callback.beforeListItemsRemoved(this, fromIndex, toIndex);
    }
    super.removeRange(fromIndex, toIndex);
    for (Callback callback : callbacks()) {
      callback.listItemsRemoved(this, fromIndex, toIndex);
    }
  }

  @Override
  public void clear() {
    int size = size();
    // Clearing an empty list sends nothing; otherwise clear is reported as one range, e.g. (0, 4)
    // for four items.
    if (size > 0) {
      removeRange(0, size);
    }
  }

  @Override
  public boolean removeAll(@NonNull Collection<?> items) {
    // Removed positions are not tracked, so the callbacks only hear listInvalid, and only when
    // something was removed.
    return invalidateIf(super.removeAll(items));
  }

  @Override
  public boolean retainAll(@NonNull Collection<?> items) {
    return invalidateIf(super.retainAll(items));
  }

  @Override
  public boolean removeIf(@NonNull Predicate<? super T> filter) {
    return invalidateIf(super.removeIf(filter));
  }

  @Override
  public void replaceAll(@NonNull UnaryOperator<T> operator) {
    super.replaceAll(operator);
    // Reported unconditionally, even for an empty list.
    invalidateIf(true);
  }

  @Override
  public void sort(Comparator<? super T> comparator) {
    super.sort(comparator);
    invalidateIf(true);
  }

  /**
   * Replaces the whole content; the callbacks are told once that the list is invalid.
   */
  public void set(List<? extends T> items) {
    // The super calls avoid the overridden clear and addAll, whose range callbacks would precede
    // the single listInvalid.
    super.clear();
    super.addAll(items);
    invalidateIf(true);
  }

  /**
   * Hands back its argument so the bulk methods can return super's result directly.
   */
  private boolean invalidateIf(boolean changed) {
    if (changed) {
      for (Callback callback : callbacks()) {
        callback.listInvalid(this);
      }
    }
    return changed;
  }

  /**
   * The clone starts without callbacks.
   */
  @Override
  public Object clone() {
    DataSourceArrayList<?> clone = (DataSourceArrayList<?>) super.clone();
    // super.clone copies the field reference, so without this the clone would notify the
    // original's callbacks.
    clone.callbacks = null;
    return clone;
  }
}
