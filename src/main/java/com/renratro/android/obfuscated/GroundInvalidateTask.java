/*
 * Wraps a GlGround so that its invalidate() can run as a main-thread task; GroundStateHandler
 * posts it when UI_OVERLAY_INVALID is set.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.utils.ThreadUtils;

public class GroundInvalidateTask extends ThreadUtils.MainThreadTask {
    private final GlGround ground;

    public GroundInvalidateTask(GlGround ground) {
        this.ground = ground;
    }

    @Override
    public void run() {
        ground.invalidate();
    }
}
