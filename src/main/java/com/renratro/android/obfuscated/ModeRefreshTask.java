/*
 * A ThreadUtils main-thread task that calls the layer's I. SynchronyCallRegistry queues it when a
 * mode event is present.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.layer.FocusUILayer;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ModeRefreshTask extends ThreadUtils.MainThreadTask {
   public final FocusUILayer layer;

   public ModeRefreshTask(FocusUILayer layer) {
      this.layer = layer;
   }

   @Override
   public void run() {
      this.layer.I();
   }
}
