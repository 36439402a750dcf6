/*
 * A folder entry in an image-editor list that holds child items in a DataSourceIdItemList and
 * keeps a selected flag. The constructors that take no id string get a random UUID from newUuid.
 * The other constructors pass the given values to AbstractIdItem. Parceling writes the superclass
 * state followed by the child list, and the Parcel constructor reads them back in that same order.
 * It is bound to FolderViewHolder and to the FOLDER_LAYOUT type.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.UUID;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.android.pesdk.ui.viewholder.FolderViewHolder;
import ly.img.android.pesdk.utils.DataSourceArrayList;

public class FolderItem<T extends AbstractIdItem> extends AbstractIdItem {
    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates the array.
     */
    public static final Parcelable.Creator<FolderItem> CREATOR = new Parcelable.Creator<FolderItem>() {
        @Override
        public FolderItem createFromParcel(Parcel parcel) {
            return new FolderItem(parcel);
        }

        @Override
        public FolderItem[] newArray(int i) {
            return new FolderItem[i];
        }
    };
    /**
     * Not written to the parcel, so it reads as false after a parcel round trip.
     */
    public boolean selected = false;
    public DataSourceIdItemList<T> items;

    /**
     * A new random UUID string for each call, so two folders built without an id never share one.
     */
    public static String newUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Binds this item to FolderViewHolder.
     */
    @Override
    @NonNull
    public Class<? extends DataSourceListAdapter.g> D() {
        return FolderViewHolder.class;
    }

    @Override
    public boolean b() {
        return true;
    }

    public FolderItem(String str, int i, @Nullable ImageSource imageSource, List<T> list) {
        super(str, i, imageSource);
        this.items = new DataSourceIdItemList<>(list);
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean z) {
        this.selected = z;
    }

    /**
     * Uses a random id and passes the int value on to the superclass.
     */
    public FolderItem(int i, @Nullable ImageSource imageSource, List<T> list) {
        super(newUuid(), i, imageSource);
        this.items = new DataSourceIdItemList<>(list);
    }

    public DataSourceIdItemList<T> getItems() {
        return this.items;
    }

    /**
     * True when the children's findById returns an entry for the key from abstractIdItem.u(), so
     * matching is by that key and not by object identity.
     */
    public boolean containsItem(AbstractIdItem abstractIdItem) {
        return getItems().findById(abstractIdItem.u()) != null;
    }

    /**
     * Returns 0 when items is null, otherwise the child list's size.
     */
    public int getChildCount() {
        DataSourceArrayList dataSourceArrayList = this.items;
        return dataSourceArrayList == null ? 0 : dataSourceArrayList.size();
    }

    public FolderItem(String str, @Nullable String str2, @Nullable ImageSource imageSource, List<T> list) {
        super(str, str2, imageSource);
        this.items = new DataSourceIdItemList<>(list);
    }

    /**
     * Uses a random id and passes str to the superclass as its second argument.
     */
    public FolderItem(String str, @Nullable ImageSource imageSource, List<T> list) {
        super(newUuid(), str, imageSource);
        this.items = new DataSourceIdItemList<>(list);
    }

    public FolderItem(Parcel parcel) {
        super(parcel);
        // Reads the child list with AbstractIdItem's class loader, so child classes must be
        // loadable by it.
        this.items = DataSourceIdItemList.createTypedDataSourceIdItemList(parcel, AbstractIdItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The superclass state must be written first, because the Parcel constructor calls
        // super(parcel) before reading the list.
        super.writeToParcel(parcel, i);
        parcel.writeList(this.items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the folder layout constant from ColorTypes.
     */
    @Override
    public int h() {
        return ColorTypes.FOLDER_LAYOUT;
    }
}
