package com.renratro.android.obfuscated;

import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.BaseAsset;

/**
 * What a temporary asset is resolved with (BaseAsset.flagAsTemporary); it is parcelled with the
 * asset.
 */
public interface Resolver<T extends BaseAsset> extends Parcelable {
}
