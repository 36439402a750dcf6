// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for the shader program of the sharpness adjustment (RoxSharpnessOperation).
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.d;

public class GlProgramSharpness extends GlProgram {
    public void D(@Nullable d texture) {
    }

    public void E(float pixelWidth, float pixelHeight) {
    }

    public void F(float sharpness) {
    }
}
