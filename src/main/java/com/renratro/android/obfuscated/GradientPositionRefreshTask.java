/*
 * A ThreadUtils main-thread task that calls the layer's G. SynchronyCallRegistry queues it for
 * gradient-radius or position events.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.layer.FocusUILayer;
import ly.img.android.pesdk.utils.ThreadUtils;

public class GradientPositionRefreshTask extends ThreadUtils.MainThreadTask {
   public final FocusUILayer layer;

   public GradientPositionRefreshTask(FocusUILayer layer) {
      this.layer = layer;
   }

   @Override
   public void run() {
      this.layer.G();
   }
}
