package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * A tool title registered by tool id, as {@link TitledConfigItem} (the name a module's registrar
 * uses).
 */
public class ToolTitleMapping extends TitledConfigItem {
    public ToolTitleMapping(@NonNull String id, @StringRes int titleResId) {
        super(id, titleResId);
    }
}
