package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

/**
 * A panel registered by id in UiState's panel registry.
 */
public abstract class PanelData implements TitleData {
    private final String id;

    protected PanelData(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    @Override
    public String getId() {
        return id;
    }
}
