// GL renderer stand-in (no GL under Robolectric): a rectangle shape drawn with a GL program. No
// vertex buffer exists; placing (p), binding (f), drawing (k) and unbinding (e) do nothing.
package ly.img.android.opengl.canvas;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.MultiRect;

public class GlRect {

    public GlRect() {
    }

    public GlRect(@NonNull float[] vertices, boolean isStatic) {
    }

    public GlRect(@NonNull float[] vertices, @NonNull float[] textureCoordinates, boolean isStatic) {
    }

    /**
     * Places the shape for the given content rect, transformation and viewport rect.
     */
    public void p(@NonNull MultiRect rect, @NonNull Matrix transformation, @NonNull MultiRect viewport) {
    }

    /**
     * Binds the shape to the program.
     */
    public void f(@NonNull GlProgram program) {
    }

    /**
     * Draws the shape.
     */
    public void k() {
    }

    /**
     * Unbinds the shape.
     */
    public void e() {
    }
}
