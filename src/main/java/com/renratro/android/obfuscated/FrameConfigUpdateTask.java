/*
 * Main-thread task posted when the frame config has changed; running it refreshes the frame option
 * panel it was built with.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class FrameConfigUpdateTask extends ThreadUtils.MainThreadTask {
    public final FrameOptionToolPanel panel;

    public FrameConfigUpdateTask(FrameOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.refresh();
    }
}
