package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * A tool panel registered by tool id, as {@link ToolPanelEntry} (the name a module's registrar uses).
 */
public class ToolPanelMapping extends ToolPanelEntry {
    public ToolPanelMapping(@NonNull String id, @NonNull Class<? extends AbstractToolPanel> panelClass) {
        super(id, panelClass);
    }
}
