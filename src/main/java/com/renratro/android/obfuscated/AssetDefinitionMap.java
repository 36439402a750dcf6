package com.renratro.android.obfuscated;

/**
 * Definitions of one asset type that a registrar adds to (AssetConfig.m0(type), an AssetList).
 */
public interface AssetDefinitionMap<T> {
    /**
     * Adds the definition unless one with the same id is already there.
     */
    void add(T definition);
}
