// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for the shader program that draws the crop layer texture (TransformLayer).
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.d;

public class LayerDrawProgram extends GlProgram {
    public void setTexture(@Nullable d texture) {
    }
}
