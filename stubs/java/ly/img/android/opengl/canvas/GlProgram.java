// GL renderer stand-in (no GL under Robolectric): base of the GL shader programs. No shader is
// compiled; a program here only stands for the one a shape is drawn with. Using it (A) and
// drawing with it (g) do nothing. The programs that bring their own shaders (ColorMaskGlProgram,
// RadialBlurProgram, ToneAdjustProgram) keep them; a uniform has no location (q gives -1, GL's
// answer for an unknown name), relative sizes (i, j, k) are handed back unchanged, as there is no
// viewport to scale them to, and onGlContextLost (the GL context was lost, the cached locations are stale) is
// never called.
package ly.img.android.opengl.canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.VertexShader;

public abstract class GlProgram {

    @Nullable
    private final VertexShader vertexShader;
    @Nullable
    private final GlFragmentShader fragmentShader;

    public GlProgram() {
        this(null, null);
    }

    public GlProgram(@Nullable VertexShader vertexShader, @Nullable GlFragmentShader fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Makes the program the current one.
     */
    public void A() {
    }

    /**
     * Draws the full viewport with the program.
     */
    public void g() {
    }

    /**
     * The location of the uniform of this name: -1, no program is linked.
     */
    public int q(@NonNull String name) {
        return -1;
    }

    /**
     * An absolute size from a size relative to the viewport: unchanged.
     */
    public float i(float relative) {
        return relative;
    }

    /**
     * A size relative to the image from one relative to the viewport: unchanged.
     */
    public float j(float relative) {
        return relative;
    }

    /**
     * A position relative to the image from one relative to the viewport: unchanged.
     */
    @NonNull
    public float[] k(float x, float y) {
        return new float[]{x, y};
    }

    /**
     * The GL context was lost: the program's handles are stale.
     */
    public void onGlContextLost() {
    }
}
