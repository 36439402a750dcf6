// GL renderer stand-in (no GL under Robolectric): the GL program that draws a shape filled with a
// texture. No shader exists; setting the texture does nothing.
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.d;

public class GlProgramShapeDraw extends GlProgram {

    public void setTexture(@NonNull d texture) {
    }
}
