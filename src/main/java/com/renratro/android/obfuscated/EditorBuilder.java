package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.Feature;
import ly.img.android.IMGLYProduct;
import ly.img.android.f;

/**
 * A container of editor state models: the running editor (StateHandler) or the settings list that
 * carries the settings into and out of the editor ({@link ImglySettings}).
 */
public abstract class EditorBuilder implements ModuleSettings {

    /**
     * The model of the class held here, created on first use.
     */
    @NonNull
    public abstract <T> T find(@NonNull Class<T> modelClass);

    @NonNull
    public <T> T getSettings(@NonNull Class<T> modelClass) {
        return find(modelClass);
    }

    @NonNull
    public <T> T getStateModel(@NonNull Class<T> modelClass) {
        return find(modelClass);
    }

    /**
     * The product the editor runs as, null when none was given.
     */
    @Nullable
    public abstract IMGLYProduct getProduct();

    /**
     * A feature is usable while the editor runtime has it enabled and the product (if any)
     * brings it.
     */
    public boolean hasFeature(@NonNull Feature feature) {
        IMGLYProduct product = getProduct();
        return PesdkRuntime.isFeatureEnabled(f.PESDK, feature)
                && (product == null || product.hasFeature(feature));
    }
}
