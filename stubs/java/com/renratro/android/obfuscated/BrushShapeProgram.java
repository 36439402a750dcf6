// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for the shader program that draws the round brush tip (BrushDrawer).
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlProgram;


public class BrushShapeProgram extends GlProgram {
    public void setUniformHardness(float hardness) {
    }

    public void setUniformColor(float red, float green, float blue, float alpha) {
    }
}
