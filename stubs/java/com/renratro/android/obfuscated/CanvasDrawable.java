// GL renderer stand-in (no GL under Robolectric): a layer that also draws on the preview's UI
// canvas (over the GL image). No layer here draws anything.
package com.renratro.android.obfuscated;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

public interface CanvasDrawable {

    boolean isDrawable();

    void draw(@NonNull Canvas canvas);
}
