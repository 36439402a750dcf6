/*
 * A ThreadUtils main-thread task that calls the layer's H. SynchronyCallRegistry queues it when an
 * intensity event is present.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.layer.FocusUILayer;
import ly.img.android.pesdk.utils.ThreadUtils;

public class IntensityRefreshTask extends ThreadUtils.MainThreadTask {
   public final FocusUILayer layer;

   public IntensityRefreshTask(FocusUILayer layer) {
      this.layer = layer;
   }

   @Override
   public void run() {
      this.layer.H();
   }
}
