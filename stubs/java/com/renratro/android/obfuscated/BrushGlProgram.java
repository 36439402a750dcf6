// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for the shader program that draws a brush stroke chunk (BrushStroke).
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.d;

public class BrushGlProgram extends GlProgram {
    public void use() {
    }

    public void setTexture(@Nullable d texture) {
    }

    public void setColor(float red, float green, float blue, float alpha) {
    }
}
