/*
 * Base for list entries showing an optional label and image from an ImageSource. Subclasses supply
 * getType, which also serves as the layout id in getLayoutFor. Bitmaps come from the ImageSource
 * on a worker thread, or are null without one. Label and image source are the only state written
 * to a Parcel; enabled is not written and starts true in the Parcel constructor.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.adapter.DataSourceItem;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * Describe a image list item.
 */
public abstract class ImageListItem implements DataSourceItem
{
    @Nullable
    public String label;

    @Nullable
    public ImageSource imageSource;

    /**
     * Defaults to true, so items are enabled unless setEnabled(false) is called.
     */
    public boolean enabled = true;

    //======================== Constructors ========================

    public ImageListItem()
    {
    }

    public ImageListItem(@Nullable String label)
    {
        this(label, null);
    }

    public ImageListItem(@Nullable String label, @Nullable ImageSource imageSource)
    {
        this.label = label;
        this.imageSource = imageSource;
    }

    public ImageListItem(@StringRes int labelId)
    {
        // The label is looked up once at construction through PesdkUtils resources, so later
        // locale changes do not update it.
        this(PesdkUtils.getResources().getString(labelId), null);
    }

    public ImageListItem(@StringRes int labelId, @Nullable ImageSource imageSource)
    {
        this(PesdkUtils.getResources().getString(labelId), imageSource);
    }

    //======================== Parcelable ========================

    public ImageListItem(Parcel in)
    {
        // Reads label then image source, the same order writeToParcel writes them; changing one
        // side requires changing the other.
        this.label = in.readString();
        this.imageSource = (ImageSource) in.readParcelable(ImageSource.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.label);
        dest.writeParcelable(this.imageSource, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    //======================== Implementation ========================


    @Override
    public int getLayoutFor(String category)
    {
        // The category argument is ignored; every category gets the layout id returned by getType.
        return getType();
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.BaseViewHolder> getHolderClass()
    {
        return DefaultViewHolder.class;
    }

    @Override
    @CallSuper
    public void bindView(View viewHolderView)
    {
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    //======================== Getter ========================

    public String getLabel()
    {
        return label;
    }

    @Nullable
    public Bitmap getBitmap()
    {
        // Passes -1 as the size hint, which getBitmapOf forwards as both width and height.
        return getBitmapAt(-1);
    }

    @Nullable
    @WorkerThread
    public Bitmap getBitmapAt(int sizeHint)
    {
        // Overridable entry point; the final getBitmapOf below does the actual lookup.
        return getBitmapOf(sizeHint);
    }

    @Nullable
    @WorkerThread
    public final Bitmap getBitmapOf(int sizeHint)
    {
        ImageSource imageSource = this.imageSource;
        // The field is copied to a local first so a concurrent change between the null check and
        // the call cannot yield a null dereference.
        return imageSource != null ? imageSource.getBitmap(sizeHint, sizeHint, false) : null;
    }

    /**
     * Check if a imageSource is set.
     *
     * @return true if a imageSource is set.
     */
    public boolean hasImageSource()
    {
        return imageSource != null;
    }

    /**
     * Return the resource id of the imageSource.
     *
     * @return 0 if no imageSource is set.
     */
    @DrawableRes
    public int getResourceId()
    {
        ImageSource imageSource = this.imageSource;
        // In this class the result is 0 whenever imageSource is null, since the id comes from the
        // source itself.
        return imageSource != null ? imageSource.getResourceId() : 0;
    }

    @Nullable
    public ImageSource getImageSource()
    {
        // A subclass that overrides getResourceId can supply an id here; with the base
        // getResourceId a null source gives 0, so the field stays null.
        if (imageSource == null)
        {
            if (getResourceId() != 0)
            {
                // The created source is stored in the field, so later calls return it without
                // creating another.
                imageSource = ImageSource.create(getResourceId());
            }
        }
        return imageSource;
    }

    //======================== Setter ========================

    /**
     * @param label the new label of this {@link ImageListItem}
     */
    public void setLabel(@Nullable String label)
    {
        this.label = label;
    }

    /**
     * Value used by getLayoutFor as the layout for every category.
     */
    public abstract int getType();
}
