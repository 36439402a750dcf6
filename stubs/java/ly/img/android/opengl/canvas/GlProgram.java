// GL renderer stand-in (no GL under Robolectric): base of the GL shader programs. No shader is
// compiled; a program here only stands for the one a shape is drawn with.
package ly.img.android.opengl.canvas;

public abstract class GlProgram {
}
