package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Posted by GroundStateHandler so that ensureScaleFit() runs on the main thread for STAGE_OVERLAP.
 */
public class GroundStageOverlapTask extends ThreadUtils.MainThreadTask {
    private final GlGround ground;

    public GroundStageOverlapTask(GlGround ground) {
        this.ground = ground;
    }

    @Override
    public void run() {
        ground.ensureScaleFit();
    }
}
