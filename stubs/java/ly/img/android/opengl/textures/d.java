// GL renderer stand-in (no GL under Robolectric): base of the GL textures. No texture object
// exists; setting its filter (E) or filter and wrap mode (A) does nothing.
package ly.img.android.opengl.textures;

public abstract class d {

    public void E(int filter) {
    }

    public void A(int filter, int wrapMode) {
    }
}
