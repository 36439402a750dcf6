package ly.img.android.pesdk.ui.utils;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.MultiIdItem;

import java.util.Collection;

import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * A DataSourceArrayList of id items that can look an item up by its id.
 */
public class DataSourceIdItemList<T extends AbstractIdItem> extends DataSourceArrayList<T> {

  public DataSourceIdItemList() {
    super();
  }

  public DataSourceIdItemList(@NonNull Collection<? extends T> items) {
    super(items);
  }

  /**
   * Reads a list written with Parcel.writeList.
   */
  @NonNull
  public static <T extends AbstractIdItem> DataSourceIdItemList<T> createTypedDataSourceIdItemList(Parcel parcel, ClassLoader classLoader) {
    DataSourceIdItemList<T> list = new DataSourceIdItemList<>();
    parcel.readList(list, classLoader);
    return list;
  }

  /**
   * Returns the first item with the given id, or null. An item that stands for several ids (a
   * MultiIdItem, such as an aspect toggle) matches each of them.
   */
  @Nullable
  public T findById(@Nullable String id) {
    if (id == null) {
      return null;
    }
    for (T item : this) {
      if (id.equals(item.getId())
          || (item instanceof MultiIdItem && ((MultiIdItem<?>) item).d().contains(id))) {
        return item;
      }
    }
    return null;
  }
}
