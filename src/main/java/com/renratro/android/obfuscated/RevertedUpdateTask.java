package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Main-thread task that calls updateSlider() on the panel when a color revert is seen.
 */
public class RevertedUpdateTask extends ThreadUtils.MainThreadTask {
    public final AdjustmentToolPanel panel;

    public RevertedUpdateTask(AdjustmentToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateSlider();
    }
}
