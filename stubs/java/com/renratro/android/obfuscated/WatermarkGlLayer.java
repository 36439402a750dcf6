// GL renderer stand-in (no GL under Robolectric): the layer that draws the watermark into the
// rendered image of an unlicensed product. Without GL it draws nothing.
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.layer.base.b;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class WatermarkGlLayer extends b {

    public WatermarkGlLayer(@NonNull StateHandler stateHandler) {
    }
}
