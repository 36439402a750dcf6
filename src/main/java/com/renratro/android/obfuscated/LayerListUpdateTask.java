/*
 * Main-thread task posted when the layer list or the selected layer changed; running it calls the
 * panel's onLayerListChanged.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class LayerListUpdateTask extends ThreadUtils.MainThreadTask {
    public final FrameOptionToolPanel panel;

    public LayerListUpdateTask(FrameOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.onLayerListChanged();
    }
}
