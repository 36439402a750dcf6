// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for the shader program that draws a text sprite (TextGlLayer).
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlProgram;
import android.graphics.ColorMatrix;
import ly.img.android.opengl.textures.d;

public class GlProgramStickerDraw extends GlProgram {
    /**
     * Chooses the shader variant for the texture kind (external or 2D).
     */
    public void x(boolean externalTexture) {
    }

    public void F(@Nullable d texture) {
    }

    public void J(@Nullable ColorMatrix matrix) {
    }

    public void H(@Nullable float[] clearColor) {
    }

    public void G(float aspect) {
    }

    public void I(float x, float y, float width, float height) {
    }
}
