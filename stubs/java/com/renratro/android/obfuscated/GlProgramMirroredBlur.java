// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for a blur shader program of the focus tool (RoxFocusOperation).
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;

public class GlProgramMirroredBlur extends GlProgram {
    /**
     * Chooses the shader variant for the texture kind and the number of mip-map steps.
     */
    public void x(boolean externalTexture, @Nullable GlVirtualMipMapTexture.VirtualTextureType type, int steps) {
    }

    public void u(@Nullable MultiRect region, @Nullable MultiRect viewport, int width, int height) {
    }

    public void E(float radius) {
    }

    public void D(float left, float top, float right, float bottom) {
    }

    public void G(float x, float y) {
    }

    public void H(float x, float y) {
    }

    public void I(float x, float y) {
    }

    public void K(float x, float y) {
    }

    public void M(float x, float y) {
    }

    public void H(@Nullable GlVirtualMipMapTexture texture) {
    }

    public void J(@Nullable GlVirtualMipMapTexture texture) {
    }

    /**
     * Texture size in pixels.
     */
    public void I(int width, int height) {
    }

    public void M(int width, int height) {
    }

    public void O(int width, int height) {
    }

    public void Q(int width, int height) {
    }

    public void O(float x, float y) {
    }

    /**
     * Inner and outer radius of the focus.
     */
    public void H(float radius) {
    }

    public void J(float radius) {
    }

    public void K(float radius) {
    }

    public void M(float radius) {
    }

    public void L(@Nullable GlVirtualMipMapTexture texture) {
    }
}
