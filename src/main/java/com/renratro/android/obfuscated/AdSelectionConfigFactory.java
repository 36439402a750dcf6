package com.renratro.android.obfuscated;

import android.adservices.adselection.AdSelectionConfig;

public final class AdSelectionConfigFactory {
    /**
     * Returns a new, unconfigured builder on every call; nothing is preset.
     */
    public static AdSelectionConfig.Builder newBuilder() {
        return new AdSelectionConfig.Builder();
    }
}
