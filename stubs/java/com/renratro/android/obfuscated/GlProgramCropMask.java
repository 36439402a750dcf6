// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for the shader program that darkens the image outside a round crop (RoxCropMaskOperation).
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.d;

public class GlProgramCropMask extends GlProgram {
    /**
     * Chooses the shader variant for the texture kind (external or 2D).
     */
    public void z(boolean externalTexture) {
    }

    public void u(@Nullable MultiRect region, @Nullable MultiRect viewport, int width, int height) {
    }

    public void M(float rotation) {
    }

    public void L(int width, int height) {
    }

    public void H(float radius) {
    }

    public void E(float intensity) {
    }

    public void J(float centerX, float centerY) {
    }

    public void G(@Nullable d texture) {
    }
}
