// GL renderer stand-in (no GL under Robolectric): what a renderer of a GL surface answers to (its
// surface created, resized, a frame to draw). No GL thread calls it here.
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import javax.microedition.khronos.egl.EGLConfig;

public interface SurfaceRenderer {
    void onSurfaceCreated(@NonNull EGLConfig config);

    void resize(int width, int height);

    void onDrawFrame();
}
