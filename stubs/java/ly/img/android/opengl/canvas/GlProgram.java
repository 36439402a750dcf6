// GL renderer stand-in (no GL under Robolectric): base of the GL shader programs. No shader is
// compiled; a program here only stands for the one a shape is drawn with. Using it (A) and
// drawing with it (g) do nothing.
package ly.img.android.opengl.canvas;

public abstract class GlProgram {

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
}
