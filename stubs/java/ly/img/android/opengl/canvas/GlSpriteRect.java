// GL renderer stand-in (no GL under Robolectric): the rectangle a sprite layer
// draws its texture on. No vertex buffer exists; placing (n, k), binding (f), drawing (j) and
// unbinding (e) do nothing.
package ly.img.android.opengl.canvas;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.MultiRect;

public class GlSpriteRect {
    /**
     * Places the shape: content rect, its transformation and the viewport it is drawn into.
     */
    public void n(@Nullable MultiRect rect, @Nullable Matrix transformation, @Nullable MultiRect viewport) {
    }

    /**
     * Sets the texture coordinates for the content rect mapped into the given screen rect.
     */
    public void k(@Nullable MultiRect rect, @Nullable Matrix transformation, @Nullable MultiRect screen) {
    }

    /**
     * Binds the shape to the program.
     */
    public void f(@NonNull GlProgram program) {
    }

    /**
     * Draws the shape.
     */
    public void j() {
    }

    /**
     * Unbinds the shape.
     */
    public void e() {
    }
}
