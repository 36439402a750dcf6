// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for the shader program of the clarity adjustment (RoxClarityOperation).
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlProgram;
import android.graphics.ColorMatrix;
import ly.img.android.opengl.textures.d;

public class GlProgramClarity extends GlProgram {
    public void G(@Nullable d texture) {
    }

    public void H(float pixelWidth, float pixelHeight) {
    }

    public void D(float clarity) {
    }

    public void I(@Nullable ColorMatrix matrix) {
    }
}
