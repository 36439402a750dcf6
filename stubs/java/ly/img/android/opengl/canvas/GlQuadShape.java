// GL renderer stand-in (no GL under Robolectric): a quad shape with its own vertices and
// texture coordinates (the crop layer). No vertex buffer exists; setting the corners (i),
// binding (f) and unbinding (e) do nothing.
package ly.img.android.opengl.canvas;

import androidx.annotation.NonNull;

public class GlQuadShape {

    public GlQuadShape(@NonNull float[] vertices, boolean isStatic) {
    }

    /**
     * Sets the corners: shape positions, texture coordinates and the points they come from.
     */
    public void i(@NonNull float[] shape, @NonNull float[] texture, @NonNull float[] points) {
    }

    public void f(@NonNull GlProgram program) {
    }

    public void e() {
    }
}
