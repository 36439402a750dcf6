/*
 * Main-thread task posted by TransformToolCalls when horizontal flip changed; running it updates
 * the panel's flip option.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FlipUpdateTask extends ThreadUtils.MainThreadTask {

    public final TransformToolPanel panel;

    public FlipUpdateTask(TransformToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateFlipOption();
    }
}
