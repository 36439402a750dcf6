package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.config.BaseAsset;

/**
 * The assets of one asset type in the asset config, in the order they were added. Ids are unique
 * within the list.
 */
public class AssetList<T extends BaseAsset> implements OperationChain<T>, Parcelable {
    private final Class<? extends T> assetType;
    private final ArrayList<T> assets = new ArrayList<>();

    public AssetList(@NonNull Class<? extends T> assetType) {
        this.assetType = assetType;
    }

    @NonNull
    public Class<? extends T> getAssetType() {
        return assetType;
    }

    /**
     * Adds the asset unless one with the same id is already there; returns whether it was added.
     */
    public boolean addAsset(@NonNull T asset) {
        if (indexOf(asset.getId()) >= 0) {
            return false;
        }
        return assets.add(asset);
    }

    /**
     * Puts the asset in place of the one with the same id, or adds it at the end.
     */
    public void replaceAsset(@NonNull T asset) {
        int index = indexOf(asset.getId());
        if (index >= 0) {
            assets.set(index, asset);
        } else {
            assets.add(asset);
        }
    }

    @Nullable
    @Override
    public T findById(@Nullable String id) {
        int index = indexOf(id);
        return index >= 0 ? assets.get(index) : null;
    }

    private int indexOf(@Nullable String id) {
        if (id == null) {
            return -1;
        }
        for (int i = 0; i < assets.size(); i++) {
            if (id.equals(assets.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The asset type is written before the assets; the Parcel constructor reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(assetType);
        dest.writeList(assets);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    protected AssetList(Parcel in) {
        assetType = (Class<? extends T>) in.readSerializable();
        in.readList(assets, assetType.getClassLoader());
    }

    @SuppressWarnings("rawtypes")
    public static final Parcelable.Creator<AssetList> CREATOR = new Parcelable.Creator<AssetList>() {
        @Override
        public AssetList createFromParcel(Parcel in) {
            return new AssetList(in);
        }

        @Override
        public AssetList[] newArray(int size) {
            return new AssetList[size];
        }
    };
}
