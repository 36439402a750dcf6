// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for the shader program that draws an image sticker (StickerGlLayer).
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlProgram;
import android.graphics.ColorMatrix;
import ly.img.android.opengl.textures.d;

public class StickerGlProgram extends GlProgram {
    /**
     * Chooses the shader variant for the texture kind (external or 2D).
     */
    public void x(boolean externalTexture) {
    }

    public void setUseBlending(boolean useBlending) {
    }

    public void setMaskTexture(@Nullable d texture) {
    }

    public void setUseMask(int useMask) {
    }

    public void setImageTexture(@Nullable d texture) {
    }

    public void setColorFilter(@Nullable ColorMatrix matrix) {
    }

    public void setClearColor(@Nullable float[] color) {
    }

    public void setAspect(float aspect) {
    }

    public void setScreenArea(float x, float y, float width, float height) {
    }
}
