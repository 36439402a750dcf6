package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by GroundStateHandler so that requestRedraw() runs on the main thread for PREVIEW_IS_READY.
 */
public class GroundPreviewReadyTask extends ThreadUtils.MainThreadTask {
    private final GlGround ground;

    public GroundPreviewReadyTask(GlGround ground) {
        this.ground = ground;
    }

    @Override
    public void run() {
        ground.requestRedraw();
    }
}
