/*
 * Wraps one call to the transform layer's J method in a ThreadUtils main-thread task, so
 * TransformCallRegistry2 can queue it from another thread.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.layer.TransformUILayer;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ApplyAspectTask extends ThreadUtils.MainThreadTask {

    public final TransformUILayer transformUILayer;

    public ApplyAspectTask(TransformUILayer transformUILayer) {
        this.transformUILayer = transformUILayer;
    }

    @Override
    public void run() {
        transformUILayer.J();
    }
}
