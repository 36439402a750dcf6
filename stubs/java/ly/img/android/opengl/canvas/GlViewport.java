// GL renderer stand-in (no GL under Robolectric): the GL viewport of a surface. It keeps the size
// it is given; no glViewport is called.
package ly.img.android.opengl.canvas;

public class GlViewport {

    private int width = 0;
    private int height = 0;

    /**
     * Sets the viewport to width x height.
     */
    public void e(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
