// GL renderer stand-in (no GL under Robolectric): base of the GL textures. No texture object
// exists; setting its filter (E) or filter and wrap mode (A) does nothing. A texture keeps the
// size it was given (width s()/t(), height q()/o()); it is a 2D texture (v() false) that holds no
// pixels (a() false).
package ly.img.android.opengl.textures;

public abstract class d {

    /**
     * Texture limits of the GL context: none here, c() gives the size GLES 2 guarantees.
     */
    public static final Limits o = new Limits();

    protected int width = 0;
    protected int height = 0;

    public void E(int filter) {
    }

    public void A(int filter, int wrapMode) {
    }

    /**
     * @return whether the texture is an external (OES) one: no
     */
    public boolean v() {
        return false;
    }

    /**
     * @return whether the texture holds pixels to draw: never without GL
     */
    public boolean a() {
        return false;
    }

    /**
     * Binds the texture to a sampler uniform on a texture unit: there is no texture to bind.
     */
    public void m(int uniformLocation, int textureUnit) {
    }

    public int s() {
        return width;
    }

    public int t() {
        return width;
    }

    public int q() {
        return height;
    }

    public int o() {
        return height;
    }

    public static final class Limits {
        /**
         * @return the largest texture side: 2048, what every GLES 2 device gives
         */
        public int c() {
            return 2048;
        }
    }
}
