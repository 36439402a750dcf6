// GL renderer stand-in (no GL under Robolectric): vertex data of the GL shapes. r is the quad that
// covers the whole viewport in GL coordinates, as GlRect takes it.
package ly.img.android.opengl.canvas;

public class h {
    public static final float[] r = {-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f};
}
