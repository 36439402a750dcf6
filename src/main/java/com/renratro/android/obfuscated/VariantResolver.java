package com.renratro.android.obfuscated;

import java.util.Map;

import ly.img.android.pesdk.backend.model.config.BaseAsset;

/**
 * Picks the variant of an asset that fits the given attributes (AssetConfig.resolveAssetVariant).
 */
public interface VariantResolver<T extends BaseAsset> {
    /**
     * Returns the resolver of the fitting variant, or null if none fits.
     */
    VariantResolver<?> resolveVariant(Map<String, String> data);
}
