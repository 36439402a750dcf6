// GL renderer stand-in (no GL under Robolectric): GL scissor box and clear. Setting the box (i),
// enabling (g) and disabling (f) it, and clearing with a colour (f.e) do nothing.
package ly.img.android.opengl.canvas;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.MultiRect;

public class GlClearScissor {

    /**
     * Clears the current frame buffer.
     */
    public static final Clear f = new Clear();

    /**
     * Sets the scissor box to rect, inside the viewport rect.
     */
    public void i(@NonNull MultiRect rect, @NonNull MultiRect viewport) {
    }

    /**
     * Enables the scissor test.
     */
    public void g() {
    }

    /**
     * Disables the scissor test.
     */
    public void f() {
    }

    public static final class Clear {
        /**
         * Clears with the given colour, channels 0..1.
         */
        public void e(float red, float green, float blue, float alpha) {
        }
    }
}
