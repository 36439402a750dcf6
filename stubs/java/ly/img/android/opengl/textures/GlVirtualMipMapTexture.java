// GL renderer stand-in (no GL under Robolectric): a stack of up to 8 frame buffers of
// falling size (a mip map the blur programs of the focus tool sample). No texture is made; the
// stand-in keeps the layout the focus operation writes and reads back (size, padding, levels,
// steps, region scale, the 8 x 4 step sizes) and hands out stand-in frame buffers to draw into.
package ly.img.android.opengl.textures;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.MultiRect;
import com.renratro.android.obfuscated.GlProgramShapeDraw;

import ly.img.android.opengl.canvas.GlRect;

public class GlVirtualMipMapTexture extends d {

    public enum VirtualTextureType {
        TEXTURE_CHOICE, TEXTURE_ARRAY
    }

    private final int[] stepSizes = new int[8 * 4];
    private final d[] steps = new d[8];
    private final GlRect shape = new GlRect();
    private final CopyProgram copyProgram = new CopyProgram();
    private int padding = 0;
    private int levels = 0;
    private int stepCount = 1;
    private float scaleX = 1f;
    private float scaleY = 1f;

    public GlVirtualMipMapTexture() {
        for (int i = 0; i < steps.length; i++) {
            steps[i] = new GlFrameBufferTexture();
        }
    }

    public int g() {
        return stepCount;
    }

    /**
     * Binds the steps to a sampler uniform on a texture unit: there are no textures to bind.
     */
    public void c(int uniformLocation, int textureUnit) {
    }

    public void p(int stepCount) {
        this.stepCount = Math.max(1, Math.min(8, stepCount));
    }

    public int k() {
        return padding;
    }

    public void r(int padding) {
        this.padding = padding;
    }

    public int i() {
        return levels;
    }

    public void q(int levels) {
        this.levels = levels;
    }

    public void v(int width) {
        this.width = width;
    }

    public void u(int height) {
        this.height = height;
    }

    @Override
    public int o() {
        return width;
    }

    public int f() {
        return height;
    }

    public void s(float scaleX) {
        this.scaleX = scaleX;
    }

    public void t(float scaleY) {
        this.scaleY = scaleY;
    }

    public float m() {
        return scaleX;
    }

    public float n() {
        return scaleY;
    }

    /**
     * Width, height, padding and twice the padding of each of the 8 steps.
     */
    @NonNull
    public int[] h() {
        return stepSizes;
    }

    /**
     * The frame buffer of each step.
     */
    @NonNull
    public d[] e() {
        return steps;
    }

    /**
     * The shape a step is drawn with.
     */
    @NonNull
    public GlRect j() {
        return shape;
    }

    /**
     * The program a step is copied with.
     */
    @NonNull
    public CopyProgram d() {
        return copyProgram;
    }

    public static class CopyProgram extends GlProgramShapeDraw {
        public void D(@NonNull d texture) {
        }
    }

    /**
     * Size and padding of one step: pooled (s.a(), recycle()).
     */
    public static class StepInfo {
        public static final Factory s = new Factory();
        private int width, height, left, top, right, bottom, scale;
        private float padTop, padLeft, padRight, padBottom;
        private final MultiRect region = MultiRect.obtain();

        public void J(int width) { this.width = width; }
        public void K(int height) { this.height = height; }
        public void D(int left) { this.left = left; }
        public void B(int top) { this.top = top; }
        public void C(int right) { this.right = right; }
        public void y(int bottom) { this.bottom = bottom; }
        public void I(int scale) { this.scale = scale; }
        public void H(float padTop) { this.padTop = padTop; }
        public void F(float padLeft) { this.padLeft = padLeft; }
        public void G(float padRight) { this.padRight = padRight; }
        public void E(float padBottom) { this.padBottom = padBottom; }

        /** Relative paddings: left, top, right, bottom. */
        public float o() { return padLeft; }
        public float t() { return padTop; }
        public float q() { return padRight; }
        public float i() { return padBottom; }

        /** Paddings in source pixels: left, top, right, bottom. */
        public float b() { return left; }
        public float g() { return top; }
        public float c() { return right; }
        public float a() { return bottom; }

        /** The region the step covers. */
        @NonNull
        public MultiRect z() { return region; }

        /** The sample scale of the step. */
        public float l() { return scale; }

        public void recycle() {
        }

        public static final class Factory {
            @NonNull
            public StepInfo a() {
                return new StepInfo();
            }
        }
    }
}
