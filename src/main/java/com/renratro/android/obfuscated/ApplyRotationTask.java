/*
 * Wraps one call to the transform layer's K method in a ThreadUtils main-thread task, so
 * TransformCallRegistry2 can queue it from another thread.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.layer.TransformUILayer;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ApplyRotationTask extends ThreadUtils.MainThreadTask {

    public final TransformUILayer transformUILayer;

    public ApplyRotationTask(TransformUILayer transformUILayer) {
        this.transformUILayer = transformUILayer;
    }

    @Override
    public void run() {
        transformUILayer.K();
    }
}
