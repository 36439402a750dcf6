/*
 * Read-only view of an asset: namespace, name, display label and source.
 */
package com.renratro.android.obfuscated;

public interface NamespacedAsset {
    String getNamespace();

    String getName();

    String getLabel();

    AssetSource getSource();
}
