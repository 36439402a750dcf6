package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * A font of the text tool's font lists: its id (the id of the TextStyleConfig it resolves to) and
 * the font of res/font it is shown in. Its title is the string resource named like its id, else
 * the id. Two font items are equal when they have the same id, so a font of one list finds its
 * entry in the other.
 */
public abstract class BaseFontSource extends AbstractIdItem {
    @NonNull
    private final String fontName;

    public BaseFontSource(@NonNull String id, @NonNull String fontName) {
        super(id, (String) null);
        this.fontName = fontName;
    }

    protected BaseFontSource(Parcel in) {
        super(in);
        fontName = in.readString();
    }

    /**
     * The font the item's preview is drawn in.
     */
    @NonNull
    public String getPreview() {
        return fontName;
    }

    @NonNull
    public Typeface getTypeface() {
        return TextStyleConfig.loadTypeface(fontName);
    }

    /**
     * The text style of this font among the registered ones, null when there is none.
     */
    @Nullable
    public TextStyleConfig resolveAsset(@NonNull OperationChain<TextStyleConfig> styles) {
        return resolveConfig(styles);
    }

    /**
     * The layout of the item (a plain option: the font's name).
     */
    @LayoutRes
    public int getViewType() {
        return R.layout.imgly_list_item_option;
    }

    @NonNull
    public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    /**
     * Whether the item shows its name in its own font.
     */
    public boolean hasPreview() {
        return false;
    }

    @Override
    public int getItemLayout() {
        return getViewType();
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.BaseViewHolder> getHolderClass() {
        return getViewHolderClass();
    }

    /**
     * The font's name for the user.
     */
    @NonNull
    public String getName(@NonNull Context context) {
        int resId = context.getResources().getIdentifier(getId(), "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : getId();
    }

    @Override
    public void bindView(View view) {
        label = getName(view.getContext());
        super.bindView(view);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        return other instanceof BaseFontSource && getId().equals(((BaseFontSource) other).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * The font name follows the base fields; the Parcel constructor reads it last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fontName);
    }
}
