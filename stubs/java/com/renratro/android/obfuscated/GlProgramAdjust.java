// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for the shader program of the colour adjustments (RoxAdjustOperation).
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlProgram;
import android.graphics.ColorMatrix;
import ly.img.android.opengl.textures.d;

public class GlProgramAdjust extends GlProgram {
    public void I(@Nullable d texture) {
    }

    public void D(float blacks) {
    }

    public void L(float whites) {
    }

    public void K(float temperature) {
    }

    public void G(float gamma) {
    }

    public void J(float shadows) {
    }

    public void H(float highlights) {
    }

    public void M(@Nullable ColorMatrix matrix) {
    }
}
