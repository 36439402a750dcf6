package ly.img.android.pesdk.ui.utils;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.MultiIdItem;
import com.renratro.android.obfuscated.StickerCategoryItem;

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
          || (item instanceof MultiIdItem && ((MultiIdItem<?>) item).getIds().contains(id))) {
        return item;
      }
    }
    return null;
  }

  /**
   * As findById(id); with deep set, an id not found among the items is also looked up inside the
   * items that hold a list of their own (sticker categories), and the inner item is returned. The
   * inner item need not be of type T, so callers of a deep search take it as an AbstractIdItem.
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public T findById(@Nullable String id, boolean deep) {
    T item = findById(id);
    if (item != null || !deep || id == null) {
      return item;
    }
    for (T candidate : this) {
      if (candidate instanceof StickerCategoryItem) {
        for (AbstractIdItem inner : ((StickerCategoryItem) candidate).getStickerList()) {
          if (id.equals(inner.getId())) {
            return (T) inner;
          }
        }
      }
    }
    return null;
  }
}
