// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for the shader program of the hatch filter (RoxFilterOperation).
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.d;

public class HatchProgram extends GlProgram {
    /**
     * Chooses the shader variant for the texture kind (external or 2D).
     */
    public void configureInput(boolean externalTexture) {
    }

    public void activate() {
    }

    public void setIntensity(float intensity) {
    }

    public void setSourceTexture(@Nullable d texture) {
    }

    public void draw() {
    }

    public void setHatchSize(float size) {
    }

    public void setImageWidth(int width) {
    }

    public void setImageHeight(int height) {
    }
}
