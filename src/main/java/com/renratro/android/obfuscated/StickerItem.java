package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * List item for adding a personal sticker. It uses DefaultViewHolder and the sticker layout.
 */
public class StickerItem
        extends AbstractIdItem {
    /**
     * @param ID       unique identifier
     * @param titleRes the title resource id
     * @param icon     the icon of the item
     */
    public StickerItem(String ID, @StringRes int titleRes, ImageSource icon) {
        super(ID, titleRes, icon);
    }

    /**
     * @param ID        unique identifier
     * @param titleFile the title text
     * @param icon      the icon of the item
     */
    public StickerItem(String ID, String titleFile, ImageSource icon) {
        super(ID, titleFile, icon);
    }

    /**
     * The default item always has the id "imgly_add_personal_sticker" and the add-sticker title
     * and icon.
     */
    public StickerItem() {
        this("imgly_add_personal_sticker",
                StringResources.ADD_STICKER_TITLE,
                ImageSource.create(ImageResources.ADD_STICKER_ICON));
    }

    /**
     * Class needed when implementing Parcelable.
     */
    public static final Parcelable.Creator<StickerItem> CREATOR = new Parcelable.Creator<StickerItem>() {

        @Override
        public StickerItem createFromParcel(Parcel in) {
            // Restored through the Parcel constructor, which reads only the base fields.
            return new StickerItem(in);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    };

    /**
     * Class needed when implementing Parcelable.
     *
     * @param in restore state
     */
    public StickerItem(Parcel in) {
        // Reads exactly what AbstractIdItem wrote. It must stay in step with writeToParcel, which
        // adds no fields of its own.
        super(in);
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.ItemViewHolder> getHolderClass() {
        return DefaultViewHolder.class;
    }

    @Override
    public int getItemLayout() {
        return LayoutResources.STICKER_LAYOUT;
    }

    @Override
    public boolean staysSelected() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Adds nothing beyond the base fields, matching the Parcel constructor.
        super.writeToParcel(parcel, flags);
    }
}
