// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for the shader program that stamps the brush tip along a stroke (BrushDrawer).
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.d;

public class BrushStampProgram extends GlProgram {
    public void setUniformTexture(@Nullable d texture) {
    }

    public void setUniformOpacity(float opacity) {
    }

    public void setUniformSize(float size) {
    }
}
