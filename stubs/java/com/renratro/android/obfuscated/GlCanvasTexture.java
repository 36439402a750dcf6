// GL renderer stand-in (no GL under Robolectric): the texture a text sprite is drawn into
// with an android Canvas: M sets the size, P gives the canvas, Q ends the drawing. The drawing is
// real (on a Bitmap, as CanvasTexture); only the upload to GL does not happen.
package com.renratro.android.obfuscated;

import android.graphics.Canvas;

import androidx.annotation.Nullable;

public class GlCanvasTexture extends CanvasTexture {

    public GlCanvasTexture() {
        super(0, 0);
    }

    public void M(int width, int height) {
        setSize(width, height);
    }

    @Nullable
    public Canvas P() {
        return lockCanvas();
    }

    public void Q() {
        unlockCanvas();
    }
}
